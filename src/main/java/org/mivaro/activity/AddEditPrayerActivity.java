/*
 * Runs the prayer form on BaseActivity with its own copy of the fetch-and-fill flow. The fragment
 * calls back once its views exist, and the saved prayer is then fetched and copied into the form.
 * The anonymous, urgent and expiration choices live only in this activity; the options dialog
 * changes them through listener callbacks. Submit combines them with the fragment's text and
 * praise flag into a new Prayer for AddEditPrayerTask, then reports full or partial success.
 */
package org.mivaro.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.ContentType;
import org.mivaro.content.Prayer;
import org.mivaro.content.PrayerAssignment;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.StreamItem;
import org.mivaro.fragment.AddEditPrayerFragment;
import org.mivaro.fragment.AddEditPrayerFragment$AddPrayerFragmentListener;
import org.mivaro.task.AddContentResult;
import org.mivaro.task.AddContentTask;
import org.mivaro.task.AddEditPrayerTask;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetContentAssignmentTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.PrayerAdditionalOptionsView;
import org.mivaro.widget.PrayerAdditionalOptionsView$PrayerAdditionalOptionsListener;

/**
 * The prayer request form, held by AddEditPrayerFragment. Started with the long extra
 * "extra_assignment_id" it edits that prayer; otherwise it adds one. A saved prayer goes into the
 * streams of the locations it was posted to, and the activity finishes with RESULT_OK.
 */
public class AddEditPrayerActivity extends BaseActivity implements AddEditPrayerFragment$AddPrayerFragmentListener,
        PrayerAdditionalOptionsView$PrayerAdditionalOptionsListener {
    private AddEditPrayerFragment prayerFragment;
    private long assignmentId;
    /**
     * Null until fetched; once set, a recreated fragment view is refilled from it instead of
     * fetching again.
     */
    private PrayerAssignment assignment;
    private GetContentAssignmentTask assignmentTask;
    /**
     * Like urgent and expiresDate, kept here rather than in the fragment, so the options dialog
     * opens with these values and submit reads them.
     */
    private boolean anonymous;
    private boolean urgent;
    /**
     * Null means the prayer does not expire.
     */
    private Date expiresDate;

    public boolean isEditing() {
        return assignmentId > 0;
    }

    /**
     * Called by the fragment once its views exist: the form is filled when editing and the submit
     * button follows the text.
     */
    public void onFragmentViewCreated() {
        // Nothing to fill when adding, but the submit state is still set, so an empty form starts
        // disabled.
        if (isEditing()) {
            if (assignment == null) {
                loadAssignment();
            } else {
                showAssignment();
            }
        }
        onTextStateChanged();
    }

    private void loadAssignment() {
        Account account = BaseApplication.getCurrentAccount();
        // Skips a second fetch while one is running; without an account nothing is fetched and the
        // form stays empty.
        if (assignmentTask != null || account == null) {
            return;
        }
        prayerFragment.setProgressVisible(true);
        assignmentTask = new GetContentAssignmentTask(ContentType.PRAYER, assignmentId, account.getLocationType(), account.getId());
        assignmentTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                assignmentTask = null;
                prayerFragment.setProgressVisible(false);
                if (result != null) {
                    assignment = (PrayerAssignment) result;
                    showAssignment();
                } else {
                    Toast.makeText(BaseApplication.getAppContext(), R.string.get_content_assignment_failure, Toast.LENGTH_LONG).show();
                }
            }
        });
        assignmentTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                assignmentTask = null;
                prayerFragment.setProgressVisible(false);
                Toast.makeText(BaseApplication.getAppContext(), R.string.get_content_assignment_failure, Toast.LENGTH_LONG).show();
            }
        });
        assignmentTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                assignmentTask = null;
            }
        });
        assignmentTask.execute();
    }

    private void showAssignment() {
        // Assumes the fetched content is a Prayer, as requested with ContentType.PRAYER.
        Prayer prayer = (Prayer) assignment.getContent();
        prayerFragment.prayerView.descriptionField.setText(prayer.getPrayer());
        prayerFragment.setIsPraise(prayer.isPraise());
        anonymous = prayer.isAnonymous();
        // For the expiration below, a value of 0 or less leaves expiresDate null, meaning no
        // expiration; a value of 1700000000 seconds becomes a Date 1700000000000 ms after the
        // epoch.
        urgent = prayer.isUrgent();
        // The server keeps the expiration in seconds.
        expiresDate = prayer.getExpirationDate() > 0 ? new Date(prayer.getExpirationDate() * 1000) : null;
        // Rechecks submit now that the description holds the saved text.
        onTextStateChanged();
    }

    @Override
    public void onTextStateChanged() {
        // Whitespace-only text counts as empty, so a prayer of three spaces keeps submit disabled.
        prayerFragment.setSubmitButtonEnabled(!prayerFragment.prayerView.getPrayerText().trim().isEmpty());
    }

    /**
     * The fragment sends this from its additional options button: the anonymous, urgent and
     * expiration options open in a dialog.
     */
    @Override
    public void onCancelRequested() {
        // The view is built from the current values each time the dialog opens. Changes come back
        // only through the three listener callbacks below, so the Done button needs no click
        // handler of its own.
        PrayerAdditionalOptionsView optionsView = new PrayerAdditionalOptionsView(this, expiresDate);
        optionsView.setIsAnonymous(anonymous);
        optionsView.setUrgent(urgent);
        optionsView.setPrayerAdditionalOptionsListener(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.prayer_additional_options)
                .setView(optionsView)
                .setPositiveButton(R.string.done, null)
                .show();
    }

    @Override
    public void onUrgentChanged(boolean urgent) {
        this.urgent = urgent;
    }

    @Override
    public void onAnonymousChanged(boolean anonymous) {
        this.anonymous = anonymous;
    }

    @Override
    public void onExpiresDateChanged(Date expiresDate) {
        this.expiresDate = expiresDate;
    }

    @Override
    public void onSubmitRequested() {
        // Final so that the completion listener can compare its size with the number of results.
        final List<ShareLocation> locations = prayerFragment.getShareLocations();
        // A fresh Prayer is built on every submit, also when editing; the assignment id given to
        // the task identifies the one to update. A null expiresDate is sent as 0, the same value
        // showAssignment reads as no expiration.
        Prayer prayer = new Prayer();
        prayer.setPrayer(prayerFragment.prayerView.getPrayerText());
        prayer.setPraise(prayerFragment.isPraise);
        prayer.setAnonymous(anonymous);
        prayer.setUrgent(urgent);
        // AddEditPrayerTask takes milliseconds.
        prayer.setExpirationDate(expiresDate != null ? expiresDate.getTime() : 0);

        TableAnalytics.trackEvent(null, "Content", "Create Content Submit", null);

        // The id is null for a new prayer and the boxed assignment id when editing.
        AddEditPrayerTask task = new AddEditPrayerTask(BaseApplication.getCurrentAccount(), locations,
                isEditing() ? Long.valueOf(assignmentId) : null, prayer);
        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                // Each result carries a location and an assignment, which are used below to update
                // the loaded streams.
                List<AddContentResult> results = (List<AddContentResult>) result;
                prayerFragment.setProgressVisible(false);
                // Fewer results than locations means only some locations took the prayer.
                if (locations.size() == results.size()) {
                    // Example: 3 locations and 3 results show the plain added or updated message;
                    // 3 locations and 2 results show the partial message that formatLocationNames
                    // builds.
                    Toast.makeText(BaseApplication.getAppContext(),
                            isEditing() ? R.string.prayer_updated : R.string.prayer_added, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseApplication.getAppContext(), AddContentTask.formatLocationNames(results,
                            getString(isEditing() ? R.string.prayer_updated_partial : R.string.prayer_added_partial)),
                            Toast.LENGTH_LONG).show();
                }
                for (AddContentResult addResult : results) {
                    ShareLocation location = addResult.getLocation();
                    // Only streams already held for that location that match prayers receive the
                    // new item; other results are skipped.
                    if (location != null && location.getStream() != null
                            && location.getStream().matchesContentType(ContentType.PRAYER)) {
                        StreamItem streamItem = new StreamItem();
                        streamItem.setAssignment(addResult.getAssignment());
                        // The rank is the current time in whole seconds, so 1700000000123 ms
                        // becomes 1700000000.
                        streamItem.setRank(System.currentTimeMillis() / 1000);
                        location.getStream().putItem(streamItem);
                    }
                }
                // RESULT_OK is set even when only some locations took the prayer.
                setResult(RESULT_OK);
                finish();
            }
        });
        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                prayerFragment.setProgressVisible(false);
                // Submit is re-enabled so the user can retry without retyping; the error text
                // comes from the exception message.
                prayerFragment.setSubmitButtonEnabled(true);
                Toast.makeText(BaseApplication.getAppContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Disabling submit before execute stops a second tap from posting twice while the task
        // runs.
        prayerFragment.setSubmitButtonEnabled(false);
        prayerFragment.setProgressVisible(true);
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_prayer);

        assignmentId = getIntent().getLongExtra("extra_assignment_id", -1);
        setTitle(isEditing() ? R.string.edit_prayer : R.string.add_prayer);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the framework restores the fragment, so it is found by tag instead of
        // being added twice. The listener is set again in both cases because the activity instance
        // is new.
        if (savedInstanceState == null) {
            prayerFragment = new AddEditPrayerFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.container, prayerFragment, AddEditPrayerFragment.TAG)
                    .commit();
        } else {
            prayerFragment = (AddEditPrayerFragment) getFragmentManager().findFragmentByTag(AddEditPrayerFragment.TAG);
        }
        prayerFragment.setAddPrayerFragmentListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes and returns to the screen that started the form.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the fetch if it is still in flight when the activity goes away.
        if (assignmentTask != null) {
            assignmentTask.cancel(true);
        }
    }
}
