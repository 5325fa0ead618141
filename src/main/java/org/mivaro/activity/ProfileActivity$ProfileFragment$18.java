/*
 * Click handler for the own quick note badge; it only calls the fragment's openQuickNotes and
 * keeps no other state.
 */
package org.mivaro.activity;

import android.view.View;

/**
 * Quick note badge on the own profile: opens the quick note inbox.
 */
final class ProfileActivity$ProfileFragment$18 implements View.OnClickListener {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$18(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity$ProfileFragment.openQuickNotes(fragment);
    }
}
