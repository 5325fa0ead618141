/*
 * Touch listener that setLoadingState(false) puts on the progress overlay once loading ends;
 * onTouch returns false, so no touch is consumed and each one passes on to other handlers.
 */
package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

class ProfileActivity$ProfileFragment$9 implements View.OnTouchListener {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$9(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        return false;
    }
}
