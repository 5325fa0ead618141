/*
 * Hosts the topic detail fragment, passing the assignment id, location id, model name and content
 * type from the launching intent. Nothing is added when no account is signed in.
 */
package org.mivaro.activity;

import android.os.Bundle;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;

public class TopicDetailActivity extends BaseDetailActivity {

    public static final String TAG =
            TopicDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (BaseApplication.getCurrentAccount() != null) {

            // Missing numeric extras default to -1. Missing strings stay null, and the fragment's
            // onCreate then throws on the null content type or model name.
            long assignmentId = getIntent().getLongExtra(
                    "extra_assignment_id",
                    -1);
            int locationId = getIntent().getIntExtra(
                    "extra_location_id",
                    -1);
            String modelName = getIntent().getStringExtra(
                    "extra_model_name");
            String contentType = getIntent().getStringExtra(
                    "extra_content_type");

            // Added only on first creation, since after a restore the fragment manager brings back
            // the existing fragment.
            if (savedInstanceState == null) {

                getFragmentManager().beginTransaction().add(
                        R.id.container,
                        TopicDetailActivity$TopicDetailFragment.newInstance(
                                contentType,
                                assignmentId,
                                locationId,
                                modelName)).commit();
            }
        }
    }
}
