/*
 * Keeps touches from reaching the profile screen while its progress overlay is up. The stored
 * fragment reference is never read by onTouch.
 */
package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener put on the progress overlay while loading.
 */
final class ProfileActivity$ProfileFragment$8 implements View.OnTouchListener {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$8(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Consumes every touch, so the views below the overlay get none while loading.
        return true;
    }
}
