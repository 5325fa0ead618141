/*
 * Listens to an animation that returns SignInFragment's form to its collapsed state, writing
 * straight into the fragment's public fields. At the start it makes the animated views visible,
 * blocks every form tap and sets animating. At the end it hides the forgot-password link,
 * re-enables taps, clears the error display and resets both flags.
 */
package org.mivaro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import org.table.pillarbiblefellowship.R;

public class SignInFormResetListener extends AnimatorListenerAdapter {

    final SignInFragment fragment;

    public SignInFormResetListener(SignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Made VISIBLE at the start so that whatever the animation does to these views is seen.
        fragment.justVisitingView.setVisibility(View.VISIBLE);
        fragment.orCircle.setVisibility(View.VISIBLE);
        fragment.usernameField.setVisibility(View.VISIBLE);
        fragment.passwordField.setVisibility(View.VISIBLE);
        fragment.usernameField.setClickable(false);
        fragment.passwordField.setClickable(false);
        fragment.signInButton.setClickable(false);
        fragment.signUpButton.setClickable(false);
        fragment.facebookWrapper.setClickable(false);
        // Keeps the fragment's layout listener from re-pinning the logo and Facebook button while
        // the animators move them.
        fragment.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        fragment.forgotPasswordView.setVisibility(View.GONE);
        fragment.usernameField.setClickable(true);
        fragment.passwordField.setClickable(true);
        fragment.signInButton.setClickable(true);
        fragment.signUpButton.setClickable(true);
        fragment.facebookWrapper.setClickable(true);
        // INVISIBLE keeps the message's space in the layout, and full alpha is restored so the
        // next error shows opaque.
        fragment.invalidCredentialsView.setVisibility(View.INVISIBLE);
        fragment.invalidCredentialsView.setAlpha(1.0f);
        // Replaces any red error border left by a failed validation.
        fragment.usernameField.setBackgroundResource(R.drawable.button_selector_tint);
        fragment.passwordField.setBackgroundResource(R.drawable.button_selector_tint);
        fragment.animating = false;
        // The next sign-in tap therefore expands the form again instead of validating and
        // submitting.
        fragment.formExpanded = false;
    }
}
