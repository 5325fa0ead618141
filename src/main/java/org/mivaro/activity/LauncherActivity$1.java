/*
 * Handles an unauthorized-access report from the task layer by logging out and replacing the
 * current screen with sign-in. It holds the launcher's shared lock and a one-second guard, so a
 * burst of reports is acted on only once.
 */
package org.mivaro.activity;

import android.content.Intent;

import java.util.Calendar;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

class LauncherActivity$1
implements CallbackAsyncTask.OnUnauthorizedAccessListener {
   final LauncherActivity activity;

   LauncherActivity$1(LauncherActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onUnauthorizedAccess() {
      Object object = LauncherActivity.LOCK;
      synchronized (object) {
         long timeInMillis = Calendar.getInstance().getTimeInMillis();
         // Ignore repeated callbacks within one second
         if (timeInMillis > 1000 + this.activity.lastClickTime) {
            this.activity.lastClickTime = timeInMillis;
            BaseApplication.logout();
            Intent intent = new Intent(this.activity, SignInActivity.class);
            intent.addFlags(268468224);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            this.activity.finish();
         }
         return;
      }
   }
}
