/*
 * Cancel listener for the membership request: the Button captured at construction is re-enabled
 * and the fragment's showLoading(false, false) is called. No task field is cleared here.
 */
package org.mivaro.activity;

import android.widget.Button;

import org.mivaro.task.CallbackAsyncTask;

/**
 * Membership request cancelled: the button can be used again.
 */
final class GroupActivity$GroupFragment$19 implements CallbackAsyncTask.OnCancelListener {
   final GroupActivity$GroupFragment fragment;
   final Button button;

   GroupActivity$GroupFragment$19(GroupActivity$GroupFragment fragment, Button button) {
      this.fragment = fragment;
      this.button = button;
   }

   @Override
   public void onCancel() {
      this.button.setEnabled(true);
      this.fragment.showLoading(false, false);
   }
}
