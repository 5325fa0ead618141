/*
 * Click handler that opens the profile of a single group leader.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.view.View;

import org.mivaro.content.GroupMember;

/**
 * Opens the profile of the leader whose avatar was tapped.
 */
final class GroupActivity$GroupFragment$14 implements View.OnClickListener {
   final GroupActivity$GroupFragment fragment;
   final GroupMember member;

   GroupActivity$GroupFragment$14(GroupActivity$GroupFragment fragment, GroupMember member) {
      this.fragment = fragment;
      this.member = member;
   }

   @Override
   public void onClick(View view) {
      Intent intent = new Intent(this.fragment.getActivity(), ProfileActivity.class);
      // The same "memberId" key the member rows use to open a profile.
      intent.putExtra("memberId", this.member.getMemberDetails().getId());
      this.fragment.startActivity(intent);
   }
}
