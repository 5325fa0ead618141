/*
 * Click handler for the own friend request badge; like the feed badge, it calls the fragment's
 * openNotifications and keeps no other state.
 */
package org.mivaro.activity;

import android.view.View;

/**
 * Friend request badge on the own profile: opens the notifications, which list the requests first.
 */
final class ProfileActivity$ProfileFragment$20 implements View.OnClickListener {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$20(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity$ProfileFragment.openNotifications(fragment);
    }
}
