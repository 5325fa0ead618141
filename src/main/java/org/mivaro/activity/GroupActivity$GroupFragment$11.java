/*
 * Scroll listener that links the blurred banner's opacity to how far the details have scrolled.
 */
package org.mivaro.activity;

import org.mivaro.widget.CustomScrollView;

/**
 * Fades the blurred banner in as the details scroll over it.
 */
final class GroupActivity$GroupFragment$11 implements CustomScrollView.OnScrollChangedListener {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$11(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onScrollChanged(int x, int y, int oldX, int oldY) {
      // Fully blurred after scrolling half the screen height, e.g. 640px on a 1280px screen.
      float alpha = Math.min(1.0F, (float)y / (this.fragment.screenHeight / 2.0F));
      // At y = 320 on a 1280px screen the alpha is 0.5; from y = 640 onward it stays at 1.
      this.fragment.blurredBackground.setAlpha(alpha);
   }
}
