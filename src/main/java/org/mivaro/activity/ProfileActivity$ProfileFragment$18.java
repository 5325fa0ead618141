package org.mivaro.activity;

import android.view.View;

/**
 * Quick note badge on the own profile: opens the quick note inbox.
 */
final class ProfileActivity$ProfileFragment$18 implements View.OnClickListener {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$18(ProfileActivity$ProfileFragment profilefragment) {
        fragment = profilefragment;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity$ProfileFragment.openQuickNotes(fragment);
    }
}
