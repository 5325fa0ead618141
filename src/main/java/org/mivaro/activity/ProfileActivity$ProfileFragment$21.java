/*
 * Scroll listener that sets the blurred banner's alpha from the vertical scroll offset. The alpha
 * rises linearly from 0 at the top and is held at 1 by Math.min.
 */
package org.mivaro.activity;

import org.mivaro.widget.CustomScrollView;

/**
 * Fades the blurred banner in as the profile scrolls over it.
 */
final class ProfileActivity$ProfileFragment$21 implements CustomScrollView.OnScrollChangedListener {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$21(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Fully blurred after scrolling half the screen height, e.g. 640px on a 1280px screen.
        float alpha = Math.min(1.0f, (float) y / (fragment.screenHeight / 2.0f));
        // A quarter of the screen, e.g. 320px on that 1280px screen, gives an alpha of 0.5.
        fragment.backgroundBlurredImage.setAlpha(alpha);
    }
}
