/*
 * Decides the state of the join button from the group's pending requests and the locally saved
 * pending record, then always shows the button.
 */
package org.mivaro.activity;

import android.view.View;
import android.widget.Button;

import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.GroupMember;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.PreferenceUtils;

/**
 * Pending join requests of the group for the current member: a pending request disables the button,
 * otherwise it joins or asks to join.
 */
final class GroupActivity$GroupFragment$12 implements CallbackAsyncTask.OnTaskCompleteListener<List<GroupMember>> {
   final GroupActivity$GroupFragment fragment;
   /**
    * Id of the current member, matched against each request's member details.
    */
   final int memberId;
   final Button actionButton;

   GroupActivity$GroupFragment$12(GroupActivity$GroupFragment fragment, int memberId, Button actionButton) {
      this.fragment = fragment;
      this.memberId = memberId;
      this.actionButton = actionButton;
   }

   @Override
   public void onTaskComplete(List<GroupMember> requests) {
      // A request just sent may not be listed by the server yet, so the local record counts too.
      boolean pending = PreferenceUtils.isGroupPending(this.fragment.groupId);
      // A null list leaves only the local record to decide.
      if(requests != null) {
         for(GroupMember request : requests) {
            if(request.getMemberDetails().getId() == this.memberId) {
               pending = true;
               break;
            }
         }
      }

      if(pending) {
         this.actionButton.setText(R.string.request_pending);
         this.actionButton.setEnabled(false);
      } else {
         this.actionButton.setText(R.string.join_group);
         this.actionButton.setEnabled(true);
         // The click listener is only attached when nothing is pending, so a disabled button has
         // no handler set here.
         this.actionButton.setOnClickListener(new GroupActivity$GroupFragment$12$1(this));
      }
      // Shown in both cases, with the text set above.
      this.actionButton.setVisibility(View.VISIBLE);
   }
}
