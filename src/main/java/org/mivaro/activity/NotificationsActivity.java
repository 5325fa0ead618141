/*
 * Activity that hosts the notifications fragment and decides where back navigation goes. When
 * opened with extra_from_notification set, back and the home button start MainFeedActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and then finish, instead of only finishing. A church_id extra that
 * differs from the current account's id is passed to BaseApplication.setTempAccount before the
 * fragment is added.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;

public class NotificationsActivity extends BaseActivity {
    private boolean fromNotification;

    @Override
    public void onBackPressed() {
        if (!fromNotification)
            finish();
        else {
            Intent mainFeedIntent = new Intent(this, MainFeedActivity.class);
            mainFeedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainFeedIntent);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        fromNotification = getIntent().getBooleanExtra("extra_from_notification", false);
        int churchId = getIntent().getIntExtra("church_id", -1);

        // -1 is the default when the extra is absent, so no account switch happens then.
        if ((churchId != -1) && (churchId != BaseApplication.getCurrentAccount().getId())) {
            BaseApplication.setTempAccount(churchId);
        }
        // Only on first creation. After recreation, the fragment manager restores the existing
        // fragment under TAG, and adding another would create a second copy.
        if (savedInstanceState == null) {
           getFragmentManager().beginTransaction().add(R.id.container, new NotificationsActivity$NotificationsFragment(), NotificationsActivity$NotificationsFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledDrawer = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getDrawer().closeDrawers();
                onBackPressed();
                handledDrawer = true;
                break;
        }
        return (handledDrawer || super.onOptionsItemSelected(item));
    }

}
