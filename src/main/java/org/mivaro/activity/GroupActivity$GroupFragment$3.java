/*
 * Cancel listener for the group-fetch task. It clears groupTask and calls showLoading(false,
 * false) only when groupTask is null or reports isCancelled(); a field naming a live task is kept
 * as it is.
 */
package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

/**
 * Group request cancelled, which getGroup does before starting a newer one.
 */
final class GroupActivity$GroupFragment$3 implements CallbackAsyncTask.OnCancelListener {
   final GroupActivity$GroupFragment fragment;

   GroupActivity$GroupFragment$3(GroupActivity$GroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onCancel() {
      // The cancel arrives after the newer task was started; its progress stays up then.
      if(this.fragment.groupTask == null || this.fragment.groupTask.isCancelled()) {
         this.fragment.groupTask = null;
         this.fragment.showLoading(false, false);
      }
   }
}
