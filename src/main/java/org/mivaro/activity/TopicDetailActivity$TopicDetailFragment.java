/*
 * Detail screen fragment for a topic. onCreate resolves the topic from the share location's
 * stream, or else from the application's selected item, and throws if the content type or location
 * name is empty. BaseDetailFragment's hooks build and load the shared detail layout, and
 * setupTypedViews turns the content button into an add-comment button. Editing opens
 * AddEditTopicActivity unless the raw text differs from its rendered Markdown. The content reloads
 * on every resume and after a successful edit.
 */
package org.mivaro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LocationType;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.TopicAssignment;
import org.mivaro.fragment.BaseDetailFragment;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.MarkdownUtils;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.CommentListView;

public class TopicDetailActivity$TopicDetailFragment extends BaseDetailFragment {

	private long assignmentId;
	private TopicAssignment topic;

	private int locationId;
	private LocationType locationType;
	private View rootView;

	/**
	 * The location type string is stored under the model-name key, which is the key onCreate reads
	 * back.
	 */
	public static TopicDetailActivity$TopicDetailFragment newInstance(String contentType, long assignmentId, int locationId, String locationType) {
		Bundle arguments = new Bundle();
		arguments.putLong("extra_assignment_id", assignmentId);
		arguments.putInt("extra_location_id", locationId);
		arguments.putString("extra_model_name", locationType);
		arguments.putString("extra_content_type", contentType);
		TopicDetailActivity$TopicDetailFragment fragment = new TopicDetailActivity$TopicDetailFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	private void setupAdditionalTopicViews(View view) {

		// Add a comment button
		Button btn = (Button)view.findViewById(R.id.content_button);
		btn.setText(this.getString(R.string.add_a_comment));
		// The button's label and click action are set on each setupTypedViews call.
		btn.setOnClickListener(new TopicDetailActivity$TopicDetailFragment$1(this));
	};

	@Override protected final void setupCommentList(CommentListView commentList) {
		// Do nothing
	}

	@Override protected final void startEdit() {
		// When the raw text and its rendered form differ, only an explanatory dialog is shown and
		// no editor opens.
		if (MarkdownUtils.differsFromRendered(getContent().getRawContentText())) {
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.unable_to_edit_topic)
			.setMessage(R.string.unable_to_edit_topic_with_formatting)
			.setPositiveButton(R.string.okay, null)
			.show();
		} else {
			Intent intent = new Intent(getActivity(), AddEditTopicActivity.class);
			intent.putExtra("extra_assignment_id", getContent().getId());
			// Request code 0 is the one onActivityResult matches to reload.
			startActivityForResult(intent, 0);
		}
	}

	@Override public Assignment getContent() {
		return topic;
	}

	@Override protected long getContentAssignmentId() {
		return assignmentId;
	}

	@Override protected ContentType getType() {
		return ContentType.TOPIC;
	}

	@Override protected void setupTypedViews(View view) {
		setupAdditionalTopicViews(view);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The cached topic is cleared before loadContent, so it stays null until
				// setupTypedContent supplies the reloaded one.
				topic = null;
				loadContent(rootView, getType(), getContentAssignmentId(), locationType, locationId);
				break;
			default:
				// do nothing
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override protected void setupTypedContent(Assignment assignment) {
		this.topic = (TopicAssignment)assignment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();

		if (arguments != null) {

			this.assignmentId = arguments.getLong("extra_assignment_id");
			this.locationId = arguments.getInt("extra_location_id");
			String locationString = arguments.getString("extra_model_name");
			this.locationType = LocationType.fromName(locationString);
			String contentTypeString = arguments.getString("extra_content_type");
			// Both checks treat null like empty and run after locationType was already parsed from
			// the same string.
			if (TextUtils.isEmpty(contentTypeString)) {
				throw new RuntimeException("arguments must have value for EXTRA_CONTENT_TYPE");
			}
			if (TextUtils.isEmpty(locationString)) {
				throw new RuntimeException("arguments must have value for EXTRA_LOCATION_TYPE");
			}
			ContentType contentType = ContentType.fromString(contentTypeString);
			ShareLocation location = BaseApplication.getCurrentAccount().findShareLocation(locationType, locationId);
			if (location != null && location.getStream() != null) {
				// A null result leaves topic null, so the selected-item fallback below runs.
				this.topic = (TopicAssignment)location.getStream().findAssignment(contentType, assignmentId);
			}
			// The selected item is used only if it is a topic with the same assignment id.
			if (topic == null) {
				Assignment ass = BaseApplication.getSelectedItem();
				if (ass != null && ass instanceof TopicAssignment) {
					if (ass.getId() == assignmentId) {
						this.topic = (TopicAssignment)ass;
					}
				}
			}
		} else {
			// With no arguments, the fragment reports a load failure and finishes its host when
			// that host is a detail activity.
			Logger.getInstance().debug(tag, "Problem with assignment ID");
			this.showLoadFailure();
			if (getActivity() != null && getActivity() instanceof BaseDetailActivity) {
				getActivity().finish();
			}
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = createView(inflater, container, getType(), getContentAssignmentId());

		return rootView;
	}

	@Override public void onResume() {
		super.onResume();
		// Every resume records a view event and reloads the content.
		TableAnalytics.trackEvent(topic, "View", "Detail", null);
		loadContent(rootView, getType(), getContentAssignmentId(), locationType, locationId);
	}
}
