/*
 * Cancel listener for the member-groups task, with the same guard as the group-fetch one:
 * memberGroupsTask is cleared and showLoading(false, false) is called only when the field is null
 * or its task reports isCancelled().
 */
package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

/**
 * Lookup of the member's groups cancelled: the progress view is hidden.
 */
final class GroupActivity$GroupFragment$5 implements CallbackAsyncTask.OnCancelListener {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$5(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onCancel() {
      if(this.fragment.memberGroupsTask == null || this.fragment.memberGroupsTask.isCancelled()) {
         this.fragment.memberGroupsTask = null;
         this.fragment.showLoading(false, false);
      }
   }
}
