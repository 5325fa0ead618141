/*
 * Click handler for the family "view all" link. It starts PeopleActivity in FAMILY_ONLY mode for
 * the profile's member, reaching the fragment through the enclosing listener.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the full list of the member's family.
 */
final class ProfileActivity$ProfileFragment$4$2 implements View.OnClickListener {
    final ProfileActivity$ProfileFragment$4 listener;

    ProfileActivity$ProfileFragment$4$2(ProfileActivity$ProfileFragment$4 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(listener.fragment.getActivity(), PeopleActivity.class);
        intent.putExtra("mode", PeopleActivity.DisplayMode.FAMILY_ONLY);
        // Read at click time rather than when the listener was made, so it uses the fragment's
        // current memberId.
        intent.putExtra("memberId", listener.fragment.memberId);
        listener.fragment.startActivity(intent);
    }
}
