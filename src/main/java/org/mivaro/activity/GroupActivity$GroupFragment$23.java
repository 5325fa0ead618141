/*
 * Error listener for the join request. It re-enables the captured Button so another attempt can be
 * made and calls showLoading(false, false). It then shows a short toast with
 * error_communciating_with_server and logs the exception under GroupActivity.TAG; the result is
 * ignored.
 */
package org.mivaro.activity;

import android.widget.Button;
import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

/**
 * Joining failed: the button can be used again and the user is told.
 */
final class GroupActivity$GroupFragment$23 implements CallbackAsyncTask.OnErrorListener<Object> {
   final GroupActivity$GroupFragment fragment;
   final Button button;

   GroupActivity$GroupFragment$23(GroupActivity$GroupFragment fragment, Button button) {
      this.fragment = fragment;
      this.button = button;
   }

   @Override
   public void onError(Object result, Exception exception) {
      this.button.setEnabled(true);
      this.fragment.showLoading(false, false);
      Toast.makeText(BaseApplication.getAppContext(), this.fragment.getString(R.string.error_communciating_with_server), Toast.LENGTH_SHORT).show();
      Logger.getInstance().logException(GroupActivity.TAG, "", exception);
   }
}
