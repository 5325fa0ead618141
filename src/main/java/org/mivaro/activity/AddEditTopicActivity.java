/*
 * Topic form built on AddEditActivity: the base reads the id and fetches the saved topic, and this
 * class finds the views, tracks the chosen locations and category, and submits through
 * AddEditTopicTask. onCreate must find the views before loadAssignment runs, because the base
 * calls setLoading, which uses progressView. Categories load alongside the assignment and either
 * may finish first; showCategory runs after each, so the name appears once both the id and the
 * list are present.
 */
package org.mivaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Assignment;
import org.mivaro.content.Category;
import org.mivaro.content.Category$CategoryType;
import org.mivaro.content.ContentType;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.StreamItem;
import org.mivaro.content.TopicAssignment;
import org.mivaro.fragment.LocationChooserDialogFragment;
import org.mivaro.task.AddContentResult;
import org.mivaro.task.AddContentTask;
import org.mivaro.task.AddEditTopicTask;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetCategoryTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.TableAnalytics;

/**
 * The topic form: subject, post, an optional category and the locations to post to. Started with
 * the long extra "extra_assignment_id" it edits that topic. A saved topic goes into the streams of
 * its locations, and the activity finishes with RESULT_OK.
 */
public class AddEditTopicActivity extends AddEditActivity implements LocationChooserDialogFragment.LocationChooserListener {
    /**
     * Typed copy handed over by the base through setAssignment; null when adding or before the
     * fetch completes.
     */
    private TopicAssignment assignment;
    private EditText subjectField;
    private EditText bodyField;
    private TextView postToView;
    private TextView categoryView;
    private View submitButton;
    private View progressView;
    /**
     * Starts as just the current share location, set in onCreate, and is replaced as a whole by
     * each choice from the location dialog.
     */
    private List<ShareLocation> shareLocations = new ArrayList<ShareLocation>();
    private List<Category> categories = new ArrayList<Category>();
    /**
     * Stays 0 until a category is picked or the saved topic supplies one; it is sent with the
     * topic as is.
     */
    private long categoryId;

    @Override
    protected boolean hasAssignment() {
        return assignment != null;
    }

    @Override
    protected void setAssignment(Assignment assignment) {
        this.assignment = (TopicAssignment) assignment;
    }

    @Override
    protected void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showAssignment() {
        subjectField.setText(assignment.getTitle());
        bodyField.setText(assignment.getRawContentText());
        // The saved id is kept even before the categories arrive; the category loader calls
        // showCategory again, and the name then appears.
        categoryId = assignment.getCategoryId();
        showCategory();
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.TOPIC;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.edit_topic;
    }

    private void showCategory() {
        // Linear search by id; before the list loads, or when no category has this id, the
        // placeholder text shows.
        for (Category category : categories) {
            if (category.getId() == categoryId) {
                categoryView.setText(category.getCategoryName());
                return;
            }
        }
        categoryView.setText(R.string.topic_select_category);
    }

    private void updateSubmitButton() {
        // Lengths are taken after trimming, so a subject of spaces keeps submit disabled; subject,
        // body and at least one location are all required.
        submitButton.setEnabled(subjectField.getText().toString().trim().length() > 0
                && bodyField.getText().toString().trim().length() > 0 && !shareLocations.isEmpty());
    }

    @Override
    public void onLocationsChosen(List<ShareLocation> locations) {
        shareLocations = locations;
        // Example: one location named Main fills topic_post_to with Main; three locations fill
        // multiple_locations with 3. An empty list also takes the second branch, with 0.
        if (locations.size() == 1) {
            postToView.setText(String.format(getString(R.string.topic_post_to), locations.get(0).getName()));
        } else {
            postToView.setText(String.format(getString(R.string.multiple_locations), locations.size()));
        }
        // The location count is part of the submit rule, so the button is rechecked after every
        // choice.
        updateSubmitButton();
    }

    private void loadCategories() {
        // A null result leaves the list empty, so the category chooser then opens with no items.
        GetCategoryTask categoryTask = new GetCategoryTask(BaseApplication.getCurrentAccount(), Category$CategoryType.TOPIC);
        categoryTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                if (result != null) {
                    categories.addAll((List<Category>) result);
                    showCategory();
                }
            }
        });
        categoryTask.execute();
    }

    private void chooseCategory() {
        // Names are in list order, so the tapped index which maps straight back to
        // categories.get(which).
        String[] names = new String[categories.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = categories.get(i).getCategoryName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.topic_category_chooser_dialog_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        categoryId = categories.get(which).getId();
                        showCategory();
                    }
                })
                .show();
    }

    private void submit() {
        TableAnalytics.trackEvent(null, "Content", "Create Content Submit", null);
        // Captured now, so the completion check compares against the locations actually submitted.
        final List<ShareLocation> locations = shareLocations;
        // The assignment id is null for a new topic and boxed from the base when editing.
        AddEditTopicTask task = new AddEditTopicTask(BaseApplication.getCurrentAccount(), locations,
                isEditing() ? Long.valueOf(getAssignmentId()) : null,
                subjectField.getText().toString(), bodyField.getText().toString(), categoryId, null);
        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                List<AddContentResult> results = (List<AddContentResult>) result;
                setLoading(false);
                // Fewer results than locations means only some locations took the topic.
                if (locations.size() == results.size()) {
                    // Example: posting to 2 locations with 2 results shows topic_created; with 1
                    // result the partial message lists names through formatLocationNames.
                    Toast.makeText(BaseApplication.getAppContext(),
                            isEditing() ? R.string.topic_updated : R.string.topic_created, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseApplication.getAppContext(), AddContentTask.formatLocationNames(results,
                            getString(isEditing() ? R.string.topic_updated_partial : R.string.topic_created_partial)),
                            Toast.LENGTH_LONG).show();
                }
                for (AddContentResult addResult : results) {
                    ShareLocation location = addResult.getLocation();
                    // Only streams already held for a location that match topics receive the new
                    // item.
                    if (location != null && location.getStream() != null
                            && location.getStream().matchesContentType(ContentType.TOPIC)) {
                        StreamItem streamItem = new StreamItem();
                        streamItem.setAssignment(addResult.getAssignment());
                        // The same whole-seconds rank as the prayer form uses.
                        streamItem.setRank(System.currentTimeMillis() / 1000);
                        location.getStream().putItem(streamItem);
                    }
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                setLoading(false);
                // Re-enabled so the user can retry without retyping.
                submitButton.setEnabled(true);
                Toast.makeText(BaseApplication.getAppContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Disabled before the task starts so a second tap cannot post twice.
        submitButton.setEnabled(false);
        setLoading(true);
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        // When editing, the base's onCreate has already set the edit title.
        if (!isEditing()) {
            setTitle(R.string.add_topic);
        }

        subjectField = (EditText) findViewById(R.id.topic_subject);
        bodyField = (EditText) findViewById(R.id.topic_body);
        postToView = (TextView) findViewById(R.id.topic_post_to);
        categoryView = (TextView) findViewById(R.id.topic_select_category);
        submitButton = findViewById(R.id.submit_button);
        progressView = findViewById(R.id.progress);

        // Only afterTextChanged acts: each edit to the subject or body rechecks the submit rule.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        };
        subjectField.addTextChangedListener(watcher);
        bodyField.addTextChangedListener(watcher);

        // An edited topic stays where it is, so only a new one offers the locations.
        if (isEditing()) {
            postToView.setVisibility(View.GONE);
        } else {
            postToView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationChooserDialogFragment dialog = new LocationChooserDialogFragment();
                    dialog.setLocationChooserListener(AddEditTopicActivity.this);
                    dialog.setLocations(BaseApplication.getShareLocations());
                    dialog.setSelectedLocations(shareLocations);
                    dialog.show(getFragmentManager(), LocationChooserDialogFragment.TAG);
                }
            });
        }
        // The chooser lists whatever categories have loaded by the time it is tapped.
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCategory();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Seeding with the current share location makes a new topic default to the screen the user
        // came from and fills the post-to text. When editing, the view is hidden but this list
        // still counts toward the submit rule.
        List<ShareLocation> current = new ArrayList<ShareLocation>();
        current.add(BaseApplication.getCurrentShareLocation());
        onLocationsChosen(current);
        loadCategories();
        // Must come after the views are found; the base fetches only when editing and no
        // assignment is held yet.
        loadAssignment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes rather than navigating to a parent, so the user returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
