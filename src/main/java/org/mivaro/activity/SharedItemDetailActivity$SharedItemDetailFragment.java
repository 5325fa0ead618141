/*
 * Detail screen fragment for one shared item. onCreate finds the item in its share location's
 * stream, or else takes the application's selected item. BaseDetailFragment's hooks then build the
 * view and load the content, and setupTypedViews adds an action button whose meaning depends on
 * whether the signed-in member created the item. The creator toggles claimed or available through
 * an UpdateSharedItemAvailabilityTask whose listeners in $2 and $3 restyle the views. Anyone else
 * gets a quick note to the author. The view fields and sharedItem are package-visible so those
 * listener classes can reach them.
 */
package org.mivaro.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LocationType;
import org.mivaro.content.Person;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.SharedItemAssignment;
import org.mivaro.fragment.BaseDetailFragment;
import org.mivaro.fragment.QuickNotesAddFragment;
import org.mivaro.task.UpdateSharedItemAvailabilityTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.CommentListView;

public class SharedItemDetailActivity$SharedItemDetailFragment extends BaseDetailFragment {

	private long assignmentId;
	/**
	 * Set in onCreate or through setupTypedContent, and cleared after a successful edit. The click
	 * and completion listeners read and change it directly.
	 */
	SharedItemAssignment sharedItem;
	TextView titleView;

	private int locationId;
	private LocationType locationType;
	private TextView bodyView;
	private View rootView;
	/**
	 * Looked up in onCreateView; the completion listener rewrites its label after a toggle.
	 */
	Button actionButton;
	TextView subtitleView;
	private Person currentMember;

	/**
	 * Stores the four values under the same keys onCreate reads back, so a fragment the framework
	 * recreates from its arguments finds the same item.
	 */
	public static SharedItemDetailActivity$SharedItemDetailFragment newInstance(String contentType, long assignmentId, int locationId, String modelName) {
		Bundle arguments = new Bundle();
		arguments.putLong("extra_assignment_id", assignmentId);
		arguments.putInt("extra_location_id", locationId);
		arguments.putString("extra_model_name", modelName);
		arguments.putString("extra_content_type", contentType);
		SharedItemDetailActivity$SharedItemDetailFragment fragment = new SharedItemDetailActivity$SharedItemDetailFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	// Sends the item's current finished state to the server and updates the views on completion
	static void updateAvailability(SharedItemDetailActivity$SharedItemDetailFragment fragment) {
		// Read after the click handler has already flipped the flag, so this holds the new state
		// being sent. The analytics label follows from it: true gives "Mark as Claimed", false
		// gives "Mark as Available".
		final boolean wasFinished = fragment.sharedItem.getItIsFinished();

		String subText = wasFinished? "Mark as Claimed" : "Mark as Available";
		TableAnalytics.trackEvent(fragment.sharedItem, "Detail", subText, null);

		UpdateSharedItemAvailabilityTask lastTask = new UpdateSharedItemAvailabilityTask(BaseApplication.getCurrentAccount(), fragment.sharedItem.getContentId(), wasFinished);

		// The same flag goes to the completion listener so it can choose the claimed or the
		// available styling.
		lastTask.setOnTaskCompletableListener(new SharedItemDetailActivity$SharedItemDetailFragment$2(fragment, wasFinished));
		lastTask.setOnErrorListener(new SharedItemDetailActivity$SharedItemDetailFragment$3(fragment));
		lastTask.execute();
	}

	// Opens a quick note to the author of the selected item
	static void sendNote(SharedItemDetailActivity$SharedItemDetailFragment fragment) {
		TableAnalytics.trackEvent(fragment.sharedItem, "Detail", "Send Note", null);

		// The note is built from the item shown by this fragment.
		SharedItemAssignment loadedSharedItem = fragment.sharedItem;
		// With no attached activity there is no fragment manager, so no note screen opens; the
		// analytics event above is still recorded.
		if (fragment.getActivity() != null) {
			FragmentTransaction ft = fragment.getActivity().getFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			String noteText = "";
			// Type id 3 picks the "own" wording and any other id the "borrow" wording, the same
			// split getSubTitle makes.
			if (loadedSharedItem.getTypeId() == 3) {
				noteText = String.format(fragment.getResources().getString(R.string.shared_item_quick_note_own), loadedSharedItem.getTitle());
			} else {
				noteText = String.format(fragment.getResources().getString(R.string.shared_item_quick_note_borrow), loadedSharedItem.getTitle());
			}
			QuickNotesAddFragment quickNoteFragment = QuickNotesAddFragment.newInstanceWithNote(loadedSharedItem.getAuthorChurchMemberId(), loadedSharedItem.getAuthorName(), noteText);
			// Adding to the back stack lets Back return to this detail screen.
			ft.replace(R.id.container, quickNoteFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Runs after every action-button click, whichever branch ran; commentList belongs to the base
	 * class.
	 */
	static void finishCommentActionMode(SharedItemDetailActivity$SharedItemDetailFragment fragment) {
		fragment.commentList.finishActionMode();
	}

	/**
	 * Joins two resources with ": ". Type 3 gets the "to own" text and every other type gets "to
	 * borrow".
	 */
	final String getSubTitle() {
		if (sharedItem.getTypeId() == 3) {
			return getResources().getString(R.string.shared_item) + ": " + getResources().getString(R.string.to_own);
		} else {
			return getResources().getString(R.string.shared_item) + ": " + getResources().getString(R.string.to_borrow);
		}
	}

	private void setupAdditionalSharedItemViews(View view) {

		// This local button is the same view the field gets in onCreateView, looked up again from
		// the given view.
		Button actionButton = (Button)view.findViewById(R.id.content_button);

		// Starts as Send Note and only the creator's branch relabels it. A non-creator looking at
		// a finished item gets the button hidden with INVISIBLE, which keeps its space in the
		// layout.
		actionButton.setText(this.getString(R.string.send_note));
		if (BaseApplication.getCurrentAccount().getMember().getId() == sharedItem.getCreatorId()) {

			if (sharedItem.getItIsFinished()) {
				actionButton.setText(R.string.mark_as_available);
			} else {
				actionButton.setText(R.string.mark_as_claimed);
			}
		} else {
			// The assignment was marked as complete from some one other than me.
			if (sharedItem.getItIsFinished()) {
				actionButton.setVisibility(View.INVISIBLE);
			}
		}
		// The listener is attached in every case, including when the button is hidden.
		actionButton.setOnClickListener(new SharedItemDetailActivity$SharedItemDetailFragment$1(this));

		TextView subtitleView = (TextView)view.findViewById(R.id.content_subtitle);
		subtitleView.setVisibility(View.VISIBLE);
		subtitleView.setText(getSubTitle());

		// Finished items get the claimed styling at setup: a struck-through title, the claimed
		// subtitle and a checkmark. The title is fetched from rootView, not from the view passed
		// in.
		if (sharedItem.getItIsFinished()) {

			titleView = (TextView)rootView.findViewById(R.id.content_title);
			titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			subtitleView.setText(getString(R.string.shared_item_claimed));
			subtitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkmark, 0, 0, 0);
		}

	}

	@Override protected final void setupCommentList(CommentListView commentList) {
		// Do nothing
	}

	/**
	 * Request code 0 is what onActivityResult matches to reload after the edit screen closes.
	 */
	@Override protected final void startEdit() {
		Intent intent = new Intent(getActivity(), AddEditSharedItemActivity.class);
		intent.putExtra("extra_assignment_id", getContent().getId());
		startActivityForResult(intent, 0);
	}

	@Override public Assignment getContent() {
		return sharedItem;
	}

	@Override protected long getContentAssignmentId() {
		return assignmentId;
	}

	@Override protected ContentType getType() {
		return ContentType.SHARED_ITEM;
	}

	@Override protected void setupTypedViews(View view) {
		setupAdditionalSharedItemViews(view);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request 0 triggers a reload; other request codes go to the base
		// class.
		if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The cached item is dropped before loadContent, so the fragment holds no item
				// until setupTypedContent supplies the reloaded one.
				sharedItem = null;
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
		sharedItem = (SharedItemAssignment)assignment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentMember = BaseApplication.getCurrentAccount().getMember();
		Bundle arguments = getArguments();
		if (arguments != null) {
			assignmentId = arguments.getLong("extra_assignment_id");
			locationId = arguments.getInt("extra_location_id");
			locationType = LocationType.fromName(arguments.getString("extra_model_name"));
			ContentType contentType = ContentType.fromString(arguments.getString("extra_content_type"));
			// The share location is looked up from the model name and id in the arguments. Only a
			// SharedItemAssignment found in its stream is accepted.
			ShareLocation location = BaseApplication.getCurrentAccount().findShareLocation(locationType, locationId);
			if (location != null && location.getStream() != null) {
				Assignment ass = location.getStream().findAssignment(contentType, assignmentId);
				if (ass instanceof SharedItemAssignment) {
					this.sharedItem = (SharedItemAssignment)ass;
				}
			}
			// Fallback: the application's selected item is used only if it is a shared item with
			// the same assignment id.
			if (sharedItem == null) {
				Assignment ass = BaseApplication.getSelectedItem();
				if (ass != null && ass instanceof SharedItemAssignment) {
					if (ass.getId() == assignmentId) {
						this.sharedItem = (SharedItemAssignment)ass;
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
		// The views are kept here so the listeners can restyle them after the task completes.
		this.rootView = createView(inflater, container, getType(), getContentAssignmentId());
		this.titleView = (TextView)rootView.findViewById(R.id.content_title);
		this.actionButton = (Button)rootView.findViewById(R.id.content_button);
		this.bodyView = (TextView)rootView.findViewById(R.id.content_text);
		this.subtitleView = (TextView)rootView.findViewById(R.id.content_subtitle);
		return rootView;
	}

	@Override public void onResume() {
		super.onResume();
		// Every resume records a view event and calls loadContent, including on return from the
		// note or edit screens.
		TableAnalytics.trackEvent(sharedItem, "View", "Detail", null);
		loadContent(rootView, getType(), getContentAssignmentId(), locationType, locationId);
	}

	@Override public void onStop() {
		super.onStop();
	}
}
