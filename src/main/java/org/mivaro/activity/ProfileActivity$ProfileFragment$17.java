/*
 * Click handler for another member's quick note badge; it only calls the fragment's
 * openQuickNotesAdd and holds nothing but the fragment.
 */
package org.mivaro.activity;

import android.view.View;

/**
 * Quick note badge on another member's profile: opens a new quick note to that member.
 */
final class ProfileActivity$ProfileFragment$17 implements View.OnClickListener {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$17(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity$ProfileFragment.openQuickNotesAdd(fragment);
    }
}
