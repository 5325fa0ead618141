/*
 * Click handler that opens the people screen limited to this group.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the full member list of the group.
 */
final class GroupActivity$GroupFragment$15 implements View.OnClickListener {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$15(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      Intent intent = new Intent(this.fragment.getActivity(), PeopleActivity.class);
      // The GROUP mode works together with the groupId extra set on the next line.
      intent.putExtra("mode", PeopleActivity.DisplayMode.GROUP);
      intent.putExtra("groupId", this.fragment.groupId);
      this.fragment.startActivity(intent);
   }
}
