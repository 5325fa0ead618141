/*
 * onTouch returns true for every event, which marks it handled, so the view this is set on absorbs
 * all touches; GroupActivity$GroupFragment$8 returns false instead.
 */
package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch while the progress view is shown, so the views below it get none.
 */
final class GroupActivity$GroupFragment$7 implements View.OnTouchListener {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$7(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      return true;
   }
}
