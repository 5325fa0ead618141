/*
 * Row click handler made once per relative by the family listener; it starts a new ProfileActivity
 * with that relative's id in the "memberId" extra.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the profile of the relative whose row was tapped.
 */
final class ProfileActivity$ProfileFragment$4$1 implements View.OnClickListener {
    final ProfileActivity$ProfileFragment$4 listener;
    /**
     * Copied from the relative when the row is built, so every row keeps its own id.
     */
    final int memberId;

    ProfileActivity$ProfileFragment$4$1(ProfileActivity$ProfileFragment$4 listener, int memberId) {
        this.listener = listener;
        this.memberId = memberId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(listener.fragment.getActivity(), ProfileActivity.class);
        intent.putExtra("memberId", memberId);
        listener.fragment.startActivity(intent);
    }
}
