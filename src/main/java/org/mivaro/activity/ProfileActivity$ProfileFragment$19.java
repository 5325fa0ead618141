/*
 * Click handler for the own feed badge; it only calls the fragment's openNotifications and keeps
 * no other state.
 */
package org.mivaro.activity;

import android.view.View;

/**
 * Feed badge on the own profile: opens the notifications.
 */
final class ProfileActivity$ProfileFragment$19 implements View.OnClickListener {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$19(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity$ProfileFragment.openNotifications(fragment);
    }
}
