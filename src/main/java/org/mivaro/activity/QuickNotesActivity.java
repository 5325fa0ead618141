/*
 * Hosts the quick notes inbox fragment and decides where back and home navigation lead. It records
 * whether it was opened from a notification and switches to the church account named in the intent
 * when that differs from the current one. When opened from a notification, leaving the last screen
 * opens the main feed instead of just closing.
 */
package org.mivaro.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import org.table.pillarbiblefellowship.R;
import org.mivaro.fragment.QuickNotesInboxFragment;
import org.mivaro.utils.BaseApplication;

/**
 * Activity to show quick notes list
 */
public class QuickNotesActivity extends BaseActivity {

    /**
     * Set from the intent in onCreate and read in onBackPressed.
     */
    private boolean fromNotification;

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Fragments on the back stack are popped first; the activity leaves only once the stack is
        // empty.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            if (fromNotification == false) {
                finish();
                return;
            }

            Intent mainActIntent = new Intent(this, MainFeedActivity.class);
            // CLEAR_TOP removes any activities above an existing main feed in the task instead of
            // stacking a new one on top.
            mainActIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(mainActIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notes);

        // Only on first creation; a restored instance already holds the inbox fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new QuickNotesInboxFragment())
                    .commit();
        }
        fromNotification = getIntent().getBooleanExtra("extra_from_notification",false);

        int churchIdReceived = getIntent().getIntExtra("church_id", -1);
        // Switch to the church account given in the intent, if it differs from the current one
        if (churchIdReceived != -1 && churchIdReceived != BaseApplication.getCurrentAccount().getId()) {
                // A value of -1 means the intent named no church, so no switch happens.
                BaseApplication.setTempAccount(churchIdReceived);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home always goes to the main feed, whatever fromNotification holds.
                getDrawer().closeDrawers();

                Intent mainActIntent = new Intent(this, MainFeedActivity.class);
                mainActIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(mainActIntent);
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
