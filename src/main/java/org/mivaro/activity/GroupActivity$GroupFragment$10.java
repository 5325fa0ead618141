/*
 * Sizes the transparent header once, after the first layout, when the banner's real height is
 * known.
 */
package org.mivaro.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.table.pillarbiblefellowship.R;

/**
 * After the first layout, sizes the transparent header so the banner shows above the details.
 */
final class GroupActivity$GroupFragment$10 implements ViewTreeObserver.OnGlobalLayoutListener {
   /**
    * The fragment's root view; both the banner and this listener's observer are reached through
    * it.
    */
   final GroupActivity$GroupFragment fragment;
   final View v;

   GroupActivity$GroupFragment$10(GroupActivity$GroupFragment fragment, View v) {
      this.fragment = fragment;
      this.v = v;
   }

   @Override
   public void onGlobalLayout() {
      // Runs once; bindGroupDetails adds a new listener on every bind.
      this.v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      // The action bar overlays the top of the banner, so only the rest is left open.
      int headerHeight = this.v.findViewById(R.id.background).getHeight() - this.fragment.actionBarHeight;
      ViewGroup.LayoutParams params = this.fragment.transparentHeader.getLayoutParams();
      params.height = headerHeight;
      // Setting the params back is needed for the new height to take effect in the layout.
      this.fragment.transparentHeader.setLayoutParams(params);
   }
}
