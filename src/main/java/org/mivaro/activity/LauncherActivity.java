/*
 * Entry screen that decides where the user goes. First run leads to the walkthrough. A user who is
 * not authorized, or has no active member, goes to sign-in. Anyone else goes to the home screen.
 * Before routing, it registers the unauthorized and forbidden listeners on CallbackAsyncTask, and
 * these share LOCK and lastClickTime to drop repeated reports. An authorized user with Play
 * Services but no stored push registration ID reaches home only through the registration
 * callbacks.
 */
package org.mivaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;

import org.table.pillarbiblefellowship.R;
import org.mivaro.BuildConfig;
import org.mivaro.auth.Authorization;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.PushUtils;

public class LauncherActivity
extends BaseActivity {
   private static final String TAG = LauncherActivity.class.getSimpleName();
   /**
    * Static, so both listener classes synchronize on one monitor even across launcher instances.
    */
   static final Object LOCK = new Object();
   /**
    * Time of the last handled access report in milliseconds; starting at 0 lets the first real
    * report pass the one-second check.
    */
   long lastClickTime;

   public LauncherActivity() {
      this.lastClickTime = 0;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Fabric.with(this, new Crashlytics());
      this.getActionBar().hide();
      this.setContentView(R.layout.activity_launcher);
      // Set before any routing, so tasks started later already report auth failures through these
      // handlers.
      CallbackAsyncTask.setOnUnauthorizedAccessListener(new LauncherActivity$1(this));
      CallbackAsyncTask.setOnForbiddenAccessListener(new LauncherActivity$2(this));
      this.setActivityBackground((ImageView)this.findViewById(R.id.background_signin));
      // first_run defaults to true, so a fresh install sees the walkthrough; this activity only
      // reads the flag.
      boolean firstTime = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("first_run", true);
      if (firstTime) {
         this.startActivity(new Intent(this, WalkthroughActivity.class));
      } else if (Authorization.getInstance(this).isAuthorized() && BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null && BaseApplication.getCurrentAccount().getMember().isActive()) {
         Intent intent;
         if (!BuildConfig.DEBUG || "".isEmpty()) {
            intent = new Intent(this, MainFeedActivity.class);
         } else {
            Intent intent2 = new Intent(this, DashboardWebActivity.class);
            intent2.putExtra("WEB_TITLE", "HOME");
            intent2.putExtra("WEB_URL", "".toString());
            intent2.putExtra("UP_INTENT_ACTIVITY", this.getClass().getName());
            intent2.putExtra("UP_INTENT_ACTIVITY_LOCATION", true);
            intent = intent2;
         }
         // Without Play Services, push setup is skipped and navigation happens at once.
         if (PushUtils.isPlayServicesAvailable(this)) {
            String reg_id = PushUtils.getValidGcmRegistrationId((Context)this);
            Logger.getInstance().debug(TAG, reg_id);
            // A null or empty ID means the device is not registered, so registration runs first
            // and navigation happens from either callback.
            if (reg_id == null || reg_id.isEmpty()) {
               // Register for push first, then continue whether it succeeded or not
               PushUtils.registerDevice(this, new LauncherActivity$3(this, intent), new LauncherActivity$4(this, intent));
            } else {
               this.startActivity(intent);
            }
         } else {
            this.startActivity(intent);
         }
      } else {
         // Also reached when authorization holds but the account or member is missing, or the
         // member is inactive.
         this.startActivity(new Intent(this, SignInActivity.class));
      }
   }

}
