/*
 * When an animation ends, swaps the Facebook button out for the sign-up button on the given
 * SignInFragment, setting full opacity in case the animation faded it.
 */
package org.mivaro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class SignInFormCollapseListener extends AnimatorListenerAdapter {

    final SignInFragment fragment;

    public SignInFormCollapseListener(SignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        fragment.facebookWrapper.setVisibility(View.GONE);
        fragment.signUpButton.setVisibility(View.VISIBLE);
        fragment.signUpButton.setAlpha(1.0f);
    }
}
