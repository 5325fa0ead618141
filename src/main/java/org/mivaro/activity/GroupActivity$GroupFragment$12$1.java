/*
 * Click handler for the join button that picks between joining and requesting from the group's
 * private flag.
 */
package org.mivaro.activity;

import android.view.View;
import android.widget.Button;

/**
 * Join button of a member outside the group: an open group is joined at once, a private one gets
 * a membership request.
 */
final class GroupActivity$GroupFragment$12$1 implements View.OnClickListener {
   final GroupActivity$GroupFragment$12 listener;

   GroupActivity$GroupFragment$12$1(GroupActivity$GroupFragment$12 listener) {
      this.listener = listener;
   }

   @Override
   public void onClick(View view) {
      // The private flag is the string "1" for a private group.
      if("1".equals(this.listener.fragment.group.getPrivate())) {
         // Both paths get the tapped button, so they can update it once the request is made.
         this.listener.fragment.requestMembership((Button)view);
      } else {
         this.listener.fragment.joinGroup((Button)view);
      }
   }
}
