/*
 * Completion callback for push registration that starts the destination the launcher chose; it
 * ignores the task's result.
 */
package org.mivaro.activity;

import android.content.Intent;

import org.mivaro.task.CallbackAsyncTask;

class LauncherActivity$4
implements CallbackAsyncTask.OnTaskCompleteListener {
   final Intent intent;
   final LauncherActivity activity;

   LauncherActivity$4(LauncherActivity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
   }

   @Override
   public final void onTaskComplete(Object object) {
      this.activity.startActivity(this.intent);
   }
}
