/*
 * Click handler that opens one member's profile from the list of members.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the profile of the member whose row was tapped.
 */
final class GroupActivity$GroupFragment$16 implements View.OnClickListener {
   final GroupActivity$GroupFragment fragment;
   final int memberId;

   GroupActivity$GroupFragment$16(GroupActivity$GroupFragment fragment, int memberId) {
      this.fragment = fragment;
      this.memberId = memberId;
   }

   @Override
   public void onClick(View view) {
      Intent intent = new Intent(this.fragment.getActivity(), ProfileActivity.class);
      // The id is fixed when the row is bound, not read again at the time of the click.
      intent.putExtra("memberId", this.memberId);
      this.fragment.startActivity(intent);
   }
}
