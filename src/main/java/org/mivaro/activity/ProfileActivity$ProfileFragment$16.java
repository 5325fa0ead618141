/*
 * One-shot layout listener. Once the profile view has real sizes, it sets the transparent header's
 * height to the banner's measured height minus the fragment's action bar size.
 */
package org.mivaro.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.table.pillarbiblefellowship.R;

/**
 * After the first layout, sizes the transparent header so the banner shows above the profile.
 */
final class ProfileActivity$ProfileFragment$16 implements ViewTreeObserver.OnGlobalLayoutListener {
    final ProfileActivity$ProfileFragment fragment;
    final View view;

    ProfileActivity$ProfileFragment$16(ProfileActivity$ProfileFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Runs once; populateProfile adds a new listener on every fill.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The action bar overlays the top of the banner, so only the rest is left open.
        int headerHeight = view.findViewById(R.id.background).getHeight() - fragment.actionBarSize;
        ViewGroup.LayoutParams params = fragment.transparentHeader.getLayoutParams();
        params.height = headerHeight;
        // setLayoutParams asks for a new layout; changing the height field alone would not
        // remeasure the header.
        fragment.transparentHeader.setLayoutParams(params);
    }
}
