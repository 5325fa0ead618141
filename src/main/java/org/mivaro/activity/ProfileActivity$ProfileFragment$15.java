/*
 * Click handler that starts a new message addressed to the stored email, through an ACTION_SENDTO
 * intent with a mailto: URI.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Starts an email to the member.
 */
final class ProfileActivity$ProfileFragment$15 implements View.OnClickListener {
    final ProfileActivity$ProfileFragment fragment;
    /**
     * Fixed when the listener is built, so a later change to the member does not reach it.
     */
    final String email;

    ProfileActivity$ProfileFragment$15(ProfileActivity$ProfileFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }
}
