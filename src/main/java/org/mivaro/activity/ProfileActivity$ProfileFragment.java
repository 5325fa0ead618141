/*
 * Shows a member's profile page and, on the signed-in member's own profile, that member's
 * notifications. onCreateView reads the "memberId" argument, checks whether it matches the
 * signed-in member, and stores the views it needs. onResume then either fetches the member with a
 * ChurchMemberTask or fills the page at once, and starts the family and friends loads whose flags
 * are still false. populateProfile fills the text fields, starts the interest and gift tag tasks
 * and the image loads, and attaches listeners that differ between the own profile and other
 * profiles. The static methods take the fragment as their first argument and act on its
 * package-visible state.
 */
package org.mivaro.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Person;
import org.mivaro.content.Tag;
import org.mivaro.content.TagCollection;
import org.mivaro.fragment.EditProfileFragment;
import org.mivaro.fragment.QuickNotesAddFragment;
import org.mivaro.task.ChurchMemberFriendTask;
import org.mivaro.task.ChurchMemberTask;
import org.mivaro.task.GetMemberTagsTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.CustomScrollView;
import org.mivaro.widget.NotificationFeedView;
import org.mivaro.widget.NotificationNotesView;
import org.mivaro.widget.NotificationRequestsView;

public class ProfileActivity$ProfileFragment extends Fragment
{

	/**
	 * Null until it is copied from ProfileActivity in onCreateView or parsed in setMember;
	 * onResume fetches the member only while this is null.
	 */
	Person member;

	// Task
	ChurchMemberTask memberTask;
	/**
	 * Both tag tasks are created again on every populateProfile call, so each resume with a loaded
	 * member requests the tags again.
	 */
	private GetMemberTagsTask interestTagsTask;
	private GetMemberTagsTask giftTagsTask;

	// Views
	private View rootView;
	private View progressWrapper;
	private CustomScrollView scrollView;
	View transparentHeader;
	private RelativeLayout contactInfoWrapper;
	private ImageView backgroundImage;
	ImageView backgroundBlurredImage;
	private NotificationFeedView notificationFeedView;
	private NotificationNotesView notificationNotesView;
	private NotificationRequestsView notificationRequestsView;

	// State
	private int currentMemberId;
	/**
	 * Read from the "memberId" argument; 0 is treated as "no member", and the page is dismissed.
	 */
	int memberId;
	/**
	 * Set to true only through markFamilyLoaded or markFriendsLoaded; while a flag is false, every
	 * onResume cancels and restarts that load.
	 */
	boolean familyLoaded;
	boolean friendsLoaded;
	/**
	 * Starts as true and is cleared only when memberId equals the signed-in member's id, so the
	 * edit menu and notifications stay off unless that match is proven.
	 */
	boolean isOtherMember;

	/**
	 * AsyncTask to load family from the server.
	 */
	private ChurchMemberFriendTask familyTask;
	LinearLayout familyList;

	/**
	 * AsyncTask to load friends from the server.
	 */
	private ChurchMemberFriendTask friendsTask;
	LinearLayout friendsList;

	// Used for background scroll size
	int actionBarSize = 0;
	int screenHeight;

	// Used for edit menu option
	private int editMenuItemId;

	public ProfileActivity$ProfileFragment()
	{

		friendsLoaded = false;
		familyLoaded = false;
		isOtherMember = true;

	}

	// Makes each tag in the collection's text a clickable span.
	static SpannableString buildTagsText(ProfileActivity$ProfileFragment fragment, TagCollection collection)
	{
		// Spans are placed by finding each tag's value in the collection's text, in item order.
		// For example, if the text reads "Music Theory, Music", the first tag covers 0 to 12 and
		// searchFrom becomes 13. The second "Music" is then found at 14, not inside the first tag
		// at 0.
		SpannableString text = new SpannableString(collection.toString());
		int searchFrom = 0;
		for (Tag tag : collection.getItems())
		{
			int start = text.toString().indexOf(tag.getValue(), searchFrom);
			int end = start + tag.getValue().length();
			searchFrom = end + 1;
			text.setSpan(new ProfileActivity$ProfileFragment$22(fragment, tag), start, end, 0);
		}
		return text;
	}

	/**
	 * Drops the fragment's reference to the member task so the next getMember call will not cancel
	 * it; always returns null.
	 */
	static ChurchMemberTask clearMemberTask(ProfileActivity$ProfileFragment fragment)
	{
		fragment.memberTask = null;
		return null;
	}

	/**
	 * Pops this fragment off the back stack, then hides the keyboard. getView() is still null
	 * while onCreateView runs, so the keyboard step is skipped when dismiss is called from there.
	 */
	private void dismiss()
	{
		if (getActivity() != null)
		{
			getActivity().getFragmentManager().popBackStack();
		}

		if (getView() != null)
		{
			InputMethodManager keyboardService = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			keyboardService.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	@TargetApi(16)
	private void populateProfile(View view)
	{

		// Get required UI items
		TextView nameTextView = (TextView) view.findViewById(R.id.name);
		TextView locationTextView = (TextView) view.findViewById(R.id.location);
		ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatar);

		TextView addressTextView = (TextView) view.findViewById(R.id.address_text);
		TextView emailTextView = (TextView) view.findViewById(R.id.email_text);

		// Get required info
		String name = member.getName();
		String email = member.getEmail();
		String location = member.getCityAndState();
		String address = member.getFullAddress();
		String description = member.getAboutMe();
		
		/* profile items */
		TextView aboutMeTextView = (TextView) view.findViewById(R.id.about_me);

		/* contact info items */
		View addressWrapper = view.findViewById(R.id.address_wrapper);
		View emailWrapper = view.findViewById(R.id.email_wrapper);

		/* populate text views */
		// Hide empty fields
		// populate name and location data
		if (name.trim().isEmpty())
		{
			nameTextView.setVisibility(View.GONE);
		}
		else
		{
			nameTextView.setVisibility(View.VISIBLE);
			nameTextView.setText(name);
		}

		if (location.trim().isEmpty())
		{
			locationTextView.setVisibility(View.GONE);
		}
		else
		{
			locationTextView.setVisibility(View.VISIBLE);
			locationTextView.setText(location);
		}

		// populate profile
		if (address.trim().isEmpty())
		{

			addressWrapper.setVisibility(View.GONE);

		}
		else
		{

			addressWrapper.setVisibility(View.VISIBLE);
			addressTextView.setText(address);
			View addressIconTextView = view.findViewById(R.id.address_icon);

			// One listener, given the city/state and the full address, is shared by the address
			// text and its icon, so tapping either does the same thing.
			View.OnClickListener onClick = new ProfileActivity$ProfileFragment$14(this, location, address);

			addressTextView.setOnClickListener(onClick);
			addressIconTextView.setOnClickListener(onClick);

		}

		if (email.trim().isEmpty())
		{

			emailWrapper.setVisibility(View.GONE);

		}
		else
		{

			emailWrapper.setVisibility(View.VISIBLE);
			emailTextView.setText(email);
			View emailIconTextView = view.findViewById(R.id.email_icon);

			View.OnClickListener onClick = new ProfileActivity$ProfileFragment$15(this, email);

			emailTextView.setOnClickListener(onClick);
			emailIconTextView.setOnClickListener(onClick);

		}
		if (description.trim().isEmpty())
		{

			aboutMeTextView.setVisibility(View.GONE);

		}
		else
		{

			aboutMeTextView.setVisibility(View.VISIBLE);
			aboutMeTextView.setText(description);
		}

		// Retrieve interests and gifts
		setTags(view);

		// Load user profile picture
		ImageLoader.Options options = new ImageLoader.Options(false, true, true, null);
		// The fallback drawable is passed with the URL, so a member without a usable avatar or
		// banner still gets a placeholder image.
		BaseApplication.getImageLoader().displayWithOptionsAndFallback(member.getAvatarImageLarge(), avatarImageView, options,
				R.drawable.icon_empty_user);

		// Load profile background
		ImageLoader.Options backgroundOptions = new ImageLoader.Options(false, true, true, null);
		BaseApplication.getImageLoader().displayWithOptionsAndFallback(member.getBannerImageLarge(), backgroundImage, backgroundOptions,
				R.drawable.icon_empty_background);

		// The blurred banner is loaded only from API 17 (JELLY_BEAN_MR1) on; older devices hide
		// that image instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			ImageLoader.Options blurredBackgroundOptions = new ImageLoader.Options(true, true, true, null);
			BaseApplication.getImageLoader().displayWithOptions(member.getBannerImageLarge(), backgroundBlurredImage,
					blurredBackgroundOptions);
		}
		else
		{
			// Hide blurred background on older devices
			backgroundBlurredImage.setVisibility(View.GONE);
		}

		// A new global layout listener is added on every populateProfile call, and it holds this
		// view.
		if (view.getViewTreeObserver() != null)
		{
			view.getViewTreeObserver().addOnGlobalLayoutListener(
					new ProfileActivity$ProfileFragment$16(this, view));
		}

		// Feed and requests are only shown on the own profile
		if (isOtherMember)
		{
			notificationFeedView.setVisibility(View.GONE);
			notificationRequestsView.setVisibility(View.GONE);
			notificationNotesView
					.setOnClickListener(new ProfileActivity$ProfileFragment$17(this));
		}
		else
		{

			notificationFeedView.setVisibility(View.VISIBLE);
			notificationNotesView.setOnClickListener(new ProfileActivity$ProfileFragment$18(this));
			notificationFeedView.setOnClickListener(new ProfileActivity$ProfileFragment$19(this));
			notificationRequestsView
					.setOnClickListener(new ProfileActivity$ProfileFragment$20(this));
		}

		// Registered only on the same API levels that load the blurred background.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			scrollView.setOnScrollChangedListener(new ProfileActivity$ProfileFragment$21(this));
		}

		// The page content is ready, so the scroll view is shown and the progress overlay is
		// hidden.
		setLoadingState(false);

	}

	static void refreshProfile(ProfileActivity$ProfileFragment fragment, View view)
	{
		fragment.populateProfile(view);
	}

	/**
	 * Switches between the progress overlay (content hidden) and the scroll view. The null checks
	 * matter because onCreateView skips assigning these views when the member id is missing. Any
	 * exception is logged rather than thrown.
	 */
	private void setLoadingState(boolean isLoading)
	{

		try
		{

			/* if we're currently loading */
			if (isLoading)
			{

				if (scrollView != null)
				{

					scrollView.setVisibility(View.GONE);
				}

				if (progressWrapper != null)
				{

					progressWrapper.setVisibility(View.VISIBLE);
					progressWrapper.setOnTouchListener(new ProfileActivity$ProfileFragment$8(
							this));
				}

			}
			/* otherwise display pages */
			else
			{

				if (scrollView != null)
				{

					scrollView.setVisibility(View.VISIBLE);
				}

				if (progressWrapper != null)
				{

					progressWrapper.setVisibility(View.GONE);
					// Replaces the overlay's loading-time touch listener with one that consumes
					// nothing, so the hidden overlay keeps no touch handling of its own.
					progressWrapper.setOnTouchListener(new ProfileActivity$ProfileFragment$9(
							this));
				}

			}

		}
		catch (Exception e)
		{

			Logger.getInstance().logException(BasePhotoActivity.TAG, "Potentially caught null pointer exception", e);

		}

	}

	static void hideLoading(ProfileActivity$ProfileFragment fragment)
	{
		fragment.setLoadingState(false);
	}

	/**
	 * Always returns true after setting the flag, so later onResume calls skip the family load.
	 */
	static boolean markFamilyLoaded(ProfileActivity$ProfileFragment fragment)
	{
		fragment.familyLoaded = true;
		return true;
	}

	static boolean markFriendsLoaded(ProfileActivity$ProfileFragment fragment)
	{
		fragment.friendsLoaded = true;
		return true;
	}

	// Retrieve the Church Member from the server.
	private void getMember()
	{

		// Only one member request runs at a time; an earlier one still in flight is cancelled
		// before the new one starts.
		if (memberTask != null)
		{

			memberTask.cancel(true);
		}

		// Setup the ChurchMemberTask
		memberTask = new ChurchMemberTask(BaseApplication.getCurrentAccount(), 1);
		memberTask.setMemberId(memberId);
		memberTask.setOnTaskCompletableListener(new ProfileActivity$ProfileFragment$1(this));
		memberTask.setOnErrorListener(new ProfileActivity$ProfileFragment$2(this));
		memberTask.setOnCancelListener(new ProfileActivity$ProfileFragment$3(this));
		memberTask.execute();
		// The overlay goes up right after execute; populateProfile or hideLoading must be called
		// to take it down again.
		setLoadingState(true);
	}

	// Opens the add quick note page for the viewed member.
	static void openQuickNotesAdd(ProfileActivity$ProfileFragment fragment)
	{
		// Needs member to be loaded, because its id and name are passed to the new fragment.
		// Adding the transaction to the back stack lets Back return to this profile.
		if (fragment.getActivity() != null)
		{
			FragmentTransaction transaction = fragment.getActivity().getFragmentManager()
					.beginTransaction();
			transaction.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out);
			transaction.replace(R.id.container,
					QuickNotesAddFragment.newInstance(fragment.member.getId(), fragment.member.getName()));
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	static void openQuickNotes(ProfileActivity$ProfileFragment fragment)
	{
		fragment.startActivity(new Intent(fragment.getActivity(), QuickNotesActivity.class));
	}

	// Notifications are only available on the own profile.
	static void openNotifications(ProfileActivity$ProfileFragment fragment)
	{
		// Only the own profile opens the notifications screen; any other profile shows a short
		// toast instead.
		if (!fragment.isOtherMember)
		{
			fragment.startActivity(new Intent(fragment.getActivity(), NotificationsActivity.class));
		}
		else
		{
			Toast.makeText(BaseApplication.getAppContext(),
					fragment.getString(R.string.notifications_not_implemented), Toast.LENGTH_SHORT).show();
		}
	}

	final void setMember(JsonNode jsonNode)
	{
		ObjectMapper mapper = new ObjectMapper();
		try
		{
			// Jackson maps the JSON into a Person. If parsing throws, member keeps its previous
			// value, and that value is still passed on to the activity below.
			member = mapper.readValue(jsonNode, Person.class);

			// When the own profile is being viewed, the current account's member is replaced too,
			// so other code reading the account sees the fresh data.
			if (memberId == currentMemberId)
			{

				BaseApplication.getCurrentAccount().setMember(member);

			}
		}
		catch (IOException e)
		{
			Logger.getInstance().logException(BasePhotoActivity.TAG,"", e);
		}

		if (getActivity() instanceof ProfileActivity)
		{
			((ProfileActivity) getActivity()).setMember(member);
		}

	}

	/**
	 * Sets the interests and gifts tags of the page.
	 * 
	 * @param view
	 *            The View to set the page.
	 */

	private void setTags(View view)
	{

		// Setup tasks to get interests and gifts
		interestTagsTask = new GetMemberTagsTask(BaseApplication.getCurrentAccount(), memberId,
				Tag.TagName.INTEREST);

		// Interests and gifts load independently, each with its own completion and error listener,
		// both against the server from BaseApplication.
		giftTagsTask = new GetMemberTagsTask(BaseApplication.getCurrentAccount(), memberId,
				Tag.TagName.GIFT);

		// Handle when the tasks complete
		interestTagsTask.setOnTaskCompletableListener(new ProfileActivity$ProfileFragment$10(this,
				view));
		interestTagsTask.setOnErrorListener(new ProfileActivity$ProfileFragment$11(this, view));
		interestTagsTask.execute(BaseApplication.getServer());

		// Handle when the tasks complete
		giftTagsTask.setOnTaskCompletableListener(new ProfileActivity$ProfileFragment$12(this,
				view));
		giftTagsTask.setOnErrorListener(new ProfileActivity$ProfileFragment$13(this, view));
		giftTagsTask.execute(BaseApplication.getServer());

	}

	// Use to implement the edit button
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, the framework does not call onCreateOptionsMenu, and the edit item would
		// never appear.
		setHasOptionsMenu(true);

		// Save size of actionBar for transparent header
		if (getActivity() != null && actionBarSize == 0)
		{
			TypedValue value = new TypedValue();
			if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
			{
				// Converts the theme's action bar height from a dimension into pixels for this
				// screen. If the attribute does not resolve, the value stays 0.
				actionBarSize = TypedValue.complexToDimensionPixelSize(value.data, getResources()
						.getDisplayMetrics());
			}
		}
	}

	// Use to implement the edit button
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{

		// Add the edit option only when viewing the own profile
		if (!isOtherMember)
		{

			MenuItem menuItem = menu.add(getResources().getString(R.string.edit_profile));
			menuItem.setIcon(R.drawable.ic_action_edit);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			editMenuItemId = menuItem.getItemId();

			super.onCreateOptionsMenu(menu, inflater);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// The inflated view is returned even when validation fails, so fields such as scrollView
		// can remain null afterwards.
		rootView = inflater.inflate(R.layout.fragment_profile, container, false);

		/* validate member */
		if (getArguments() == null)
		{
			Toast.makeText(BaseApplication.getAppContext(), getString(R.string.member_not_found),
					Toast.LENGTH_SHORT).show();
			dismiss();
		}
		else
		{
			memberId = getArguments().getInt("memberId");

			if (memberId == 0)
			{
				Toast.makeText(BaseApplication.getAppContext(), getString(R.string.member_not_found),
						Toast.LENGTH_SHORT).show();
				dismiss();
			}
			else
			{
				// Comparing with the signed-in member's id decides own versus other profile; the
				// comparison in setMember and the edit check reuse this value.
				currentMemberId = BaseApplication.getCurrentAccount().getMember().getId();
				if (memberId == currentMemberId)
				{
					contactInfoWrapper = (RelativeLayout) rootView
							.findViewById(R.id.contact_info_wrapper);
					// On the own profile, the contact info block is collapsed to zero height
					// instead of being removed.
					contactInfoWrapper.getLayoutParams().height = 0;
					isOtherMember = false;
				}

				// Get references to key views used throughout the page.
				backgroundImage = (ImageView) rootView.findViewById(R.id.background);
				backgroundBlurredImage = (ImageView) rootView.findViewById(R.id.background_blurred);
				progressWrapper = rootView.findViewById(R.id.progress_wrapper);
				scrollView = (CustomScrollView) rootView.findViewById(R.id.scroller);
				transparentHeader = rootView.findViewById(R.id.transparent_header);

				// The page starts with the sharp banner fully visible and the blurred copy fully
				// transparent.
				backgroundImage.setAlpha(1.0f);
				backgroundBlurredImage.setAlpha(0.0f);
				// Used to get the screen height for background scroll
				// calculations.
				screenHeight = BaseApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;

				// Try and get the member from the activity.
				Activity activity = getActivity();
				if (activity instanceof ProfileActivity)
				{
					// Reusing the activity's member lets onResume skip the network fetch and fill
					// the page at once.
					member = ((ProfileActivity) activity).getMember();
				}

				// Assign references to views.
				notificationFeedView = (NotificationFeedView) rootView
						.findViewById(R.id.notification_feed);
				notificationNotesView = (NotificationNotesView) rootView
						.findViewById(R.id.notification_notes);
				notificationRequestsView = (NotificationRequestsView) rootView
						.findViewById(R.id.notification_friends);

				// The notification views load data only for the own profile, which matches
				// populateProfile showing them only there.
				if (!isOtherMember)
				{
					// Load notifications
					notificationFeedView.loadUnreadNotifications();
					notificationNotesView.loadNotes();
					notificationRequestsView.loadRequests();

				}
			}
		}

		return rootView;

	}

	// Use to implement the edit button
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		/* edit profile menu item */
		if (item.getItemId() == editMenuItemId)
		{

			// Make sure the member is not null and is the current member of
			// the app.
			if (member == null || member.getId() != currentMemberId)
			{
				Toast.makeText(BaseApplication.getAppContext(),
						getResources().getString(R.string.no_member_selected), Toast.LENGTH_SHORT)
						.show();
				return true;
			}
			else
			{

				if (getActivity() != null)
				{
					FragmentTransaction transaction = getActivity().getFragmentManager()
							.beginTransaction();
					transaction.setCustomAnimations(android.R.animator.fade_in,
							android.R.animator.fade_out);
					transaction.replace(R.id.container, new EditProfileFragment());
					transaction.addToBackStack(null);
					transaction.commit();
				}

				return true;

			}

		}
		else
		{

			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Loads the member if needed, then the family and friends that have not
	 * been loaded yet, and logs the page visit.
	 */
	@Override
	public void onResume()
	{

		super.onResume();
		// With a member already present, the page is filled again on every resume, which also
		// repeats the tag and image loads.
		if (member == null)
		{
			getMember();
		}
		else
		{
			populateProfile(rootView);
		}

		// If the family has not been loaded, then load.
		if (!familyLoaded)
		{
			View view = rootView;

			// Cancels any earlier family request so that only the newest one fills familyList.
			if (familyTask != null)
			{
				familyTask.cancel(true);
			}

			// Setup the family task
			familyTask = new ChurchMemberFriendTask(BaseApplication.getCurrentAccount(), 1,
					memberId, false, true, 10);
			familyList = (LinearLayout) view.findViewById(R.id.family_list);

			// Handle the family task when complete by adding family to
			// familyList.
			familyTask.setOnTaskCompletableListener(new ProfileActivity$ProfileFragment$4(this,
					view));
			familyTask.setOnErrorListener(new ProfileActivity$ProfileFragment$5(this));

			familyTask.execute();

		}

		// If the friends have not been loaded, then load.
		if (!friendsLoaded)
		{
			View view = rootView;

			if (friendsTask != null)
			{
				friendsTask.cancel(true);
			}

			// Setup the friends task.
			friendsTask = new ChurchMemberFriendTask(BaseApplication.getCurrentAccount(), 1,
					memberId, true, false, 10);
			friendsList = (LinearLayout) view.findViewById(R.id.friends_list);

			final HorizontalScrollView friendsListWrapper = (HorizontalScrollView) view
					.findViewById(R.id.friends_list_wrapper);

			final LinearLayout.LayoutParams linearParams;
			// customise this margin value to suit your requirements
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
					.getDisplayMetrics());
			linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(0, size, size, 0);
			// The inflater, margins and scroll wrapper are created here and handed to the
			// completion listener, which builds the friend entries.
			final LayoutInflater inflater = LayoutInflater.from(getActivity());

			// Handle the friends task when complete.
			friendsTask.setOnTaskCompletableListener(new ProfileActivity$ProfileFragment$6(this,
					view, inflater, linearParams, friendsListWrapper));
			friendsTask.setOnErrorListener(new ProfileActivity$ProfileFragment$7(this));
			friendsTask.execute();
		}

		// Log Page visit
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("object", "Member");
		eventValue.put("id", memberId);
		// Every resume logs a "View"/"Profile" event carrying the object type "Member" and the
		// viewed member's id.
		TableAnalytics.trackEvent(null, "View", "Profile", eventValue);

	}

}
