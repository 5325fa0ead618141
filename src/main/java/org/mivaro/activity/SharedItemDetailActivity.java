/*
 * Hosts the shared item detail fragment. When an account is signed in, it passes the intent's
 * assignment id, location id, model name and content type to a new fragment. Missing numeric
 * extras become -1.
 */
package org.mivaro.activity;

import android.os.Bundle;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;

public class SharedItemDetailActivity extends BaseDetailActivity {

	public static final String TAG = SharedItemDetailActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (BaseApplication.getCurrentAccount() != null) {

			long assignmentId = getIntent().getLongExtra("extra_assignment_id", -1);
			int locationId = getIntent().getIntExtra("extra_location_id", -1);
			String modelName = getIntent().getStringExtra("extra_model_name");
			String contentType = getIntent().getStringExtra("extra_content_type");

			// Added only on first creation, because after a restore the fragment manager brings
			// back the existing fragment and a second add would stack a copy.
			if (savedInstanceState == null) {
				getFragmentManager().beginTransaction().add(R.id.container, SharedItemDetailActivity$SharedItemDetailFragment.newInstance(contentType, assignmentId, locationId, modelName)).commit();
			}
		}
	}
}
