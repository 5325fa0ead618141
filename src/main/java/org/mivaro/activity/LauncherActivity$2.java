/*
 * Handles a forbidden-access report. If the error message mentions being frozen or inactive and an
 * account is loaded, it marks the member and opens the visiting screen. Otherwise it shows the
 * message, logs out and returns to sign-in. It shares the launcher's lock and lastClickTime with
 * the unauthorized handler, so a report of either kind that arrives within one second of the last
 * handled one is dropped.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.widget.Toast;

import java.util.Calendar;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

class LauncherActivity$2
implements CallbackAsyncTask.OnForbiddenAccessListener {
   final LauncherActivity activity;

   LauncherActivity$2(LauncherActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onForbiddenAccess(Exception exception) {
      Object object = LauncherActivity.LOCK;
      synchronized (object) {
         long timeInMillis = Calendar.getInstance().getTimeInMillis();
         if (timeInMillis > 1000 + this.activity.lastClickTime) {
            this.activity.lastClickTime = timeInMillis;
            String message = exception.getMessage();
            // The match ignores case, and a message containing both words counts as frozen because
            // that check comes first.
            if (message != null && (message.toLowerCase().contains("frozen") || message.toLowerCase().contains("inactive")) && BaseApplication.getCurrentAccount() != null) {
               if (message.toLowerCase().contains("frozen")) {
                  BaseApplication.getCurrentAccount().getMember().setFrozen(1);
               } else {
                  BaseApplication.getCurrentAccount().getMember().setActive(false);
               }
               // This branch neither logs out nor finishes the launcher.
               Intent intent = new Intent(this.activity.getApplicationContext(), JustVisitingActivity.class);
               intent.addFlags(268468224);
               this.activity.startActivity(intent);
            } else {
               // A null or empty message still leads to logout; only the toast is skipped.
               if (message != null && !message.isEmpty()) {
                  Toast.makeText(BaseApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
               }
               BaseApplication.logout();
               Intent intent = new Intent(this.activity, SignInActivity.class);
               intent.addFlags(268468224);
               this.activity.startActivity(intent);
               this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
               this.activity.finish();
            }
         }
         return;
      }
   }
}
