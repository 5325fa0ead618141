/*
 * onTouch returns false for every event, which leaves it unhandled, so it is passed on as if no
 * listener were set; this reverses GroupActivity$GroupFragment$7.
 */
package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets touches pass through the progress view once it is hidden.
 */
final class GroupActivity$GroupFragment$8 implements View.OnTouchListener {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$8(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      return false;
   }
}
