/*
 * Error callback for push registration that still starts the prepared destination, so a failed
 * registration does not stop the launch.
 */
package org.mivaro.activity;

import android.content.Intent;

import org.mivaro.task.CallbackAsyncTask;

class LauncherActivity$3
implements CallbackAsyncTask.OnErrorListener {
   final Intent intent;
   final LauncherActivity activity;

   LauncherActivity$3(LauncherActivity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
   }

   @Override
   public final void onError(Object object, Exception exception) {
      this.activity.startActivity(this.intent);
   }
}
