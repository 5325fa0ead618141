/*
 * Error listener for the task that fetches the group. It resets the fragment's state, tells the
 * user with a short toast and logs the exception under GroupActivity.TAG.
 */
package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Group;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

/**
 * Group request failed: hides the progress, tells the user and logs the exception.
 */
final class GroupActivity$GroupFragment$2 implements CallbackAsyncTask.OnErrorListener<Group> {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$2(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onError(Group group, Exception exception) {
      // Dropping the reference first means groupTask no longer names a finished task, which is the
      // same state the cancel listener checks for.
      this.fragment.groupTask = null;
      this.fragment.showLoading(false, false);
      Toast.makeText(BaseApplication.getAppContext(), this.fragment.getString(R.string.error_loading_group), Toast.LENGTH_SHORT).show();
      Logger.getInstance().logException(GroupActivity.TAG, "", exception);
   }
}
