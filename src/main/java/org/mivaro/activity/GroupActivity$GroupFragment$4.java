/*
 * Error listener for the task that reads the member's groups. It clears memberGroupsTask, shows
 * the error_loading_group toast, logs the exception and then binds the page anyway. memberGroups
 * is not touched here, so it keeps whatever it held before.
 */
package org.mivaro.activity;

import android.widget.Toast;

import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Group;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

/**
 * The member's groups could not be read: the page is still bound, treating the member as outside
 * the group.
 */
final class GroupActivity$GroupFragment$4 implements CallbackAsyncTask.OnErrorListener<List<Group>> {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$4(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onError(List<Group> groups, Exception exception) {
      this.fragment.memberGroupsTask = null;
      Toast.makeText(BaseApplication.getAppContext(), this.fragment.getString(R.string.error_loading_group), Toast.LENGTH_SHORT).show();
      Logger.getInstance().logException(GroupActivity.TAG, "", exception);
      // getView() is null once the fragment's view is gone, and binding is skipped then.
      if(this.fragment.getView() != null) {
         this.fragment.bindGroupDetails(this.fragment.getView());
      }
   }
}
