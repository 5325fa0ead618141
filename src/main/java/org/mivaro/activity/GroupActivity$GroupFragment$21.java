/*
 * Completion listener for the membership request: it passes the fragment's groupId to
 * PreferenceUtils.addPendingGroup, relabels the captured button with request_pending and calls
 * showLoading(false, false). The result object is ignored.
 */
package org.mivaro.activity;

import android.widget.Button;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.PreferenceUtils;

/**
 * Membership request sent: the group is remembered as pending and the button shows it.
 */
final class GroupActivity$GroupFragment$21 implements CallbackAsyncTask.OnTaskCompleteListener<Object> {
   final GroupActivity$GroupFragment fragment;
   final Button button;

   GroupActivity$GroupFragment$21(GroupActivity$GroupFragment fragment, Button button) {
      this.fragment = fragment;
      this.button = button;
   }

   @Override
   public void onTaskComplete(Object result) {
      // groupId is read from the fragment when the request completes, not when it was sent.
      PreferenceUtils.addPendingGroup(this.fragment.groupId);
      // The button stays disabled, as requestMembership left it.
      this.button.setText(R.string.request_pending);
      this.fragment.showLoading(false, false);
   }
}
