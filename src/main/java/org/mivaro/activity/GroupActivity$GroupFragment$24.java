/*
 * Completion listener for the join request. It appends the fragment's group to memberGroups and
 * hands that whole list to the current account's setGroups. It then gives the captured button the
 * view_group label and setViewGroupClickListener, re-enables it and calls showLoading(false,
 * false); the result is ignored.
 */
package org.mivaro.activity;

import android.widget.Button;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

/**
 * Joined the group: it counts among the member's groups and the button now opens it.
 */
final class GroupActivity$GroupFragment$24 implements CallbackAsyncTask.OnTaskCompleteListener<Object> {
   final GroupActivity$GroupFragment fragment;
   final Button button;

   GroupActivity$GroupFragment$24(GroupActivity$GroupFragment fragment, Button button) {
      this.fragment = fragment;
      this.button = button;
   }

   @Override
   public void onTaskComplete(Object result) {
      this.fragment.memberGroups.add(this.fragment.group);
      // The feed's locations follow, so the group can be viewed at once.
      BaseApplication.getCurrentAccount().setGroups(this.fragment.memberGroups);
      this.button.setText(R.string.view_group);
      this.fragment.setViewGroupClickListener(this.button);
      this.button.setEnabled(true);
      this.fragment.showLoading(false, false);
   }
}
