/*
 * Lets the signed-in member edit their own profile: name, email, address, about text, interest and
 * gift tags, and the profile and cover photos. onCreateView takes the member from ProfileActivity
 * and closes unless it matches the current account's member. It then starts two tag loads and
 * wires each row to a dialog that edits the shared Person in place. Tags go through addTag and
 * removeTag, which keep the shown views, the name sets and the added and removed lists in step.
 * The save menu item checks the email, uploads any new photos one after another, then calls
 * saveProfile.
 */
package org.mivaro.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.BasePhotoActivity;
import org.mivaro.activity.ProfileActivity;
import org.mivaro.content.MemberTag;
import org.mivaro.content.Person;
import org.mivaro.content.Tag;
import org.mivaro.content.TagCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetMemberTagsTask;
import org.mivaro.task.Target;
import org.mivaro.utils.BaseApplication;

/**
 * Photo upload and updateProfile come from BasePhotoFragment; this class feeds them the edited
 * member, photo references and tag changes.
 */
public class EditProfileFragment extends BasePhotoFragment {

	// UI
	private ImageView profilePhotoView, coverPhotoView;
	TextView nameView, emailView, addressView, aboutView;
	private View progressWrapper;

	// Data
	private GetMemberTagsTask interestsTask, giftsTask;
	/**
	 * Values of the interest tags shown right now, used by addTag to skip a second tag with the
	 * same text.
	 */
	HashSet<String> interestNames = new HashSet<String>();
	/**
	 * Interest tags the user removed, sent to updateProfile and also used to hide them when the
	 * server list arrives.
	 */
	List<Tag> removedInterests = new ArrayList<Tag>();
	/**
	 * Interest tags the user added in this session and not yet saved; removeTag drops them again
	 * if removed before saving.
	 */
	List<Tag> interests = new ArrayList<Tag>();

	HashSet<String> giftNames = new HashSet<String>();
	List<Tag> removedGifts = new ArrayList<Tag>();
	List<Tag> gifts = new ArrayList<Tag>();

	/**
	 * Edited in place by every dialog, so saveProfile sends whatever the dialogs last set.
	 */
	Person member;
	private Bitmap profileBitmap;
	Bitmap coverBitmap;
	/**
	 * References returned by createFilebin for uploaded photos; both stay null when no photo was
	 * uploaded or its upload failed.
	 */
	String profilePhotoRef, coverPhotoRef;

	/**
	 * Everything below needs a member, so the member is resolved before any view is wired.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		setHasOptionsMenu(true);

		int memberId = BaseApplication.getCurrentAccount().getMember().getId();
		if (getActivity() instanceof ProfileActivity) {
			member = ((ProfileActivity) getActivity()).getMember();
		}
		
		// Only the current account's own member may be edited; any other case, including a host
		// activity that is not ProfileActivity, shows a toast and closes.
		if (member != null && member.getId() == memberId) {
			final FlowLayout interestsLayout = (FlowLayout) ret.findViewById(R.id.interests);
			final FlowLayout giftsLayout = (FlowLayout) ret.findViewById(R.id.gifts);

			// Initialize interests
			interestsTask = new GetMemberTagsTask(BaseApplication.getCurrentAccount(), memberId,
					Tag.TagName.INTEREST);
			interestsTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
				@Override
				public final void onTaskComplete(Object output) {
					// Runs each time the load finishes. It rebuilds the layout from scratch, so
					// the name set is cleared first to keep addTag from treating every tag as a
					// duplicate.
					TagCollection tags = (TagCollection) output;
					interestNames.clear();

					// Layout all of the tags
					List<Tag> items = tags.getItems();
					interestsLayout.removeAllViews();
					// Server tags the user already removed stay hidden, and tags added before the
					// load finished are shown after them. Both pass queue false, so interests does
					// not get the same tag twice.
					for (Tag t : items) {
						if (!removedInterests.contains(t)) {
							addTag(inflater, interestsLayout, t, false);
						}
					}
					for (Tag t : interests) {
						addTag(inflater, interestsLayout, t, false);
					}
				}
			});
			// On failure the layout is only emptied, so tags already added by the user disappear
			// from view but stay queued in interests.
			interestsTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
				@Override
				public final void onError(Object output, Exception exception) {
					interestsLayout.removeAllViews();
				}
			});
			// Gifts below repeat the same load, merge and failure steps with their own set and
			// lists.
			interestsTask.execute(BaseApplication.getServer());

			// Initialize gifts
			giftsTask = new GetMemberTagsTask(BaseApplication.getCurrentAccount(), memberId,
					Tag.TagName.GIFT);
			giftsTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
				@Override
				public final void onTaskComplete(Object output) {
					TagCollection tags = (TagCollection) output;
					giftNames.clear();

					// Layout all of the tags
					List<Tag> items = tags.getItems();
					giftsLayout.removeAllViews();
					for (Tag t : items) {
						if (!removedGifts.contains(t)) {
							addTag(inflater, giftsLayout, t, false);
						}
					}
					for (Tag t : gifts) {
						addTag(inflater, giftsLayout, t, false);
					}
				}
			});
			giftsTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
				@Override
				public final void onError(Object output, Exception exception) {
					giftsLayout.removeAllViews();
				}
			});
			giftsTask.execute(BaseApplication.getServer());

			// onCreateView can run again on the same instance. The old wrapper's visibility is
			// copied onto the new view, so an upload still in progress keeps its loading screen.
			if (progressWrapper == null) progressWrapper = ret.findViewById(R.id.progress_wrapper);
			else {
				int visibility = progressWrapper.getVisibility();
				progressWrapper = ret.findViewById(R.id.progress_wrapper);
				progressWrapper.setVisibility(visibility);
			}
			profilePhotoView = (ImageView) ret.findViewById(R.id.profile_photo);
			coverPhotoView = (ImageView) ret.findViewById(R.id.cover_photo);
			emailView = (TextView) ret.findViewById(R.id.email_text_edit);
			nameView = (TextView) ret.findViewById(R.id.name_text);
			addressView = (TextView) ret.findViewById(R.id.address_text_edit);
			aboutView = (TextView) ret.findViewById(R.id.about_me_text_edit);

			nameView.setText(member.getName());
			emailView.setText(member.getEmail());
			addressView.setText(member.getFullAddress());
			aboutView.setText(member.getAboutMe());

			ret.findViewById(R.id.name_wrapper).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnterNameDialogFragment dialog = new EnterNameDialogFragment();

					// The new name is stored on member at once; nothing is sent until save.
					dialog.setOnNameEnteredListener(new EnterNameDialogFragment.OnNameEnteredListener() {
						@Override
						public final void onNameEntered(String firstName, String lastName) {
							member.setFirstName(firstName);
							member.setLastName(lastName);
							nameView.setText(String.format("%s %s", firstName, lastName));
						}
					});
					dialog.setTitle(getString(R.string.enter_name));
					String firstName = member.getFirstName();
					String lastName = member.getLastName();
					// The dialog fields are set directly, before show, so it opens with the
					// current name.
					dialog.firstName = firstName;
					dialog.lastName = lastName;
					dialog.show(getFragmentManager(), EnterNameDialogFragment.TAG);
				}
			});

			ret.findViewById(R.id.email_wrapper).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnterTextDialogFragment dialog = new EnterTextDialogFragment();

					dialog.setOnTextEnteredListener(new EnterTextDialogFragment.OnTextEnteredListener() {
						@Override
						public final void onTextEntered(String text) {
							member.setEmail(text);
							emailView.setText(text);
						}
					});
					dialog.setTitle(getString(R.string.enter_email));
					// Prefilled from the view and not from member, which shows the same value once
					// the dialog has set both.
					dialog.setText(emailView.getText().toString());
					dialog.show(getFragmentManager(), EnterTextDialogFragment.TAG);
				}
			});

			ret.findViewById(R.id.address_wrapper).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddressDialogFragment dialog = AddressDialogFragment.newInstance(
							member.getAddress1(), member.getAddress2(), member.getCity(),
							member.getState(), member.getZip(), member.getCountry());

					dialog.setOnAddressEnteredListener(new AddressDialogFragment.OnAddressEnteredListener() {
						@Override
						public final void onAddressEntered(String address1, String address2, String city,
								String state, String zip, String country) {
							member.setAddress1(address1);
							member.setAddress2(address2);
							member.setCity(city);
							member.setState(state);
							member.setZip(zip);
							member.setCountry(country);
							// The text is rebuilt from the parts just stored, so the view matches
							// what will be saved.
							addressView.setText(member.getFullAddress());
						}
					});
					dialog.show(getFragmentManager(), AddressDialogFragment.TAG);
				}
			});

			ret.findViewById(R.id.about_me_wrapper).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnterTextDialogFragment dialog = new EnterTextDialogFragment();

					dialog.setOnTextEnteredListener(new EnterTextDialogFragment.OnTextEnteredListener() {
						@Override
						public final void onTextEntered(String text) {
							member.setAboutMe(text);
							aboutView.setText(text);
						}
					});
					dialog.setTitle(getString(R.string.enter_bio));
					dialog.setText(aboutView.getText().toString());
					dialog.show(getFragmentManager(), EnterTextDialogFragment.TAG);
				}
			});

			ret.findViewById(R.id.interests_wrapper).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnterTextDialogFragment dialog = new EnterTextDialogFragment();

					dialog.setOnTextEnteredListener(new EnterTextDialogFragment.OnTextEnteredListener() {
						@Override
						public final void onTextEntered(String text) {
							// Input is split on commas and trimmed; String.split drops trailing
							// empty pieces. For "music, art ,music" the result is "music" and
							// "art" queued, and the second "music" skipped by addTag.
							if (!TextUtils.isEmpty(text)) {
								for (String name : text.split(",")) {
									MemberTag tag = new MemberTag(Tag.TagName.INTEREST, name.trim());
									addTag(inflater, interestsLayout, tag, true);
								}
							}
						}
					});
					dialog.setTitle(getString(R.string.enter_interests));
					dialog.setHint(getString(R.string.separated_interests));
					dialog.show(getFragmentManager(), EnterTextDialogFragment.TAG);
				}
			});

			ret.findViewById(R.id.gifts_wrapper).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnterTextDialogFragment dialog = new EnterTextDialogFragment();

					dialog.setOnTextEnteredListener(new EnterTextDialogFragment.OnTextEnteredListener() {
						@Override
						public final void onTextEntered(String text) {
							if (!TextUtils.isEmpty(text)) {
								for (String name : text.split(",")) {
									MemberTag tag = new MemberTag(Tag.TagName.GIFT, name.trim());
									addTag(inflater, giftsLayout, tag, true);
								}
							}
						}
					});
					dialog.setTitle(getString(R.string.enter_gifts));
					dialog.setHint(getString(R.string.separated_gifts));
					dialog.show(getFragmentManager(), EnterTextDialogFragment.TAG);
				}
			});

			ret.findViewById(R.id.profile_photo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() instanceof BasePhotoActivity) {
						((BasePhotoActivity) getActivity()).showTakePhotoFragment(null, false);
					}
				}
			});

			ret.findViewById(R.id.cover_photo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() instanceof BasePhotoActivity) {
						((BasePhotoActivity) getActivity()).startProfilePhotoPicker();
					}
				}
			});

			// A bitmap picked earlier survives view recreation and wins over the server image;
			// otherwise the stored URL loads with a placeholder.
			if (profileBitmap != null) {
				profilePhotoView.setImageDrawable(new BitmapDrawable(getResources(), profileBitmap));
			} else {
				BaseApplication.getImageLoader().displayWithFallback(member.getAvatarImageMedium(), profilePhotoView,
						R.drawable.icon_empty_user);
			}

			if (coverBitmap != null) {
				coverPhotoView.setImageDrawable(new BitmapDrawable(getResources(), coverBitmap));
			} else {
				BaseApplication.getImageLoader().displayWithFallback(member.getBannerImageLarge(), coverPhotoView,
						R.drawable.icon_empty_background);
			}

		} else {
			// The toast uses the application context because the fragment is being closed.
			Toast.makeText(BaseApplication.getAppContext(), R.string.no_member_selected, Toast.LENGTH_SHORT)
					.show();
			close();
		}

		return ret;
	}

	/**
	 * Inflates one removable chip for a tag and records it. With queue true the tag is also saved
	 * as new; loaded tags pass false. A tag whose text is already shown for its kind is ignored,
	 * so duplicates never appear twice.
	 */
	private void addTag(LayoutInflater inflater, final ViewGroup parent, final Tag tag,
			boolean queue) {

		switch (tag.getName()) {
		case INTEREST:
			if (interestNames.contains(tag.getValue())) return;
			break;
		case GIFT:
			if (giftNames.contains(tag.getValue())) return;
			break;
		default:
			break;
		}

		// The Tag is kept on the view so removeTag can recover it from the view alone.
		final View view = inflater.inflate(R.layout.view_tag, parent, false);
		view.setTag(tag);
		TextView tagName = (TextView) view.findViewById(R.id.tag_name);
		tagName.setText(tag.getValue());

		ImageView removeTag = (ImageView) view.findViewById(R.id.remove_tag);
		removeTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeTag(view, tag.getName());
			}
		});
		parent.addView(view);
		// The name set is updated only after the view is added, so a skipped duplicate leaves
		// every list unchanged.
		switch (tag.getName()) {
		case INTEREST:
			if (queue) interests.add(tag);
			interestNames.add(tag.getValue());
			break;
		case GIFT:
			if (queue) gifts.add(tag);
			giftNames.add(tag.getValue());
			break;
		default:
			break;
		}
	}

	/**
	 * Undoes addTag for one chip. The tag is dropped from the pending-add list and also recorded
	 * as removed, which hides it on the next load and asks updateProfile to delete it. Its text is
	 * then freed for re-entry.
	 */
	private void removeTag(View view, Tag.TagName tagName) {
		Tag tag = (Tag) view.getTag();
		ViewGroup parent = (ViewGroup) view.getParent();
		parent.removeView(view);
		switch (tagName) {
		case INTEREST:
			interests.remove(tag);
			removedInterests.add(tag);
			interestNames.remove(tag.getValue());
			break;
		case GIFT:
			gifts.remove(tag);
			removedGifts.add(tag);
			giftNames.remove(tag.getValue());
			break;
		default:
			break;
		}
	}

	/**
	 * Pops this fragment and hides the soft keyboard if a view is still attached.
	 */
	final void close() {
		if (getActivity() != null) {
			getActivity().getFragmentManager().popBackStack();
		}
		if (getView() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}
	
	/**
	 * Sends the member, any photo references and the tag changes in one update. On success the
	 * activity's cached member is cleared so it is not reused, and the fragment closes.
	 */
	final void saveProfile() {
		updateProfile(BaseApplication.getCurrentAccount(), member, profilePhotoRef, coverPhotoRef,
				interests, removedInterests, gifts, removedGifts, new CallbackAsyncTask.OnTaskCompleteListener() {
					@Override
					public void onTaskComplete(Object result) {
						Toast.makeText(BaseApplication.getAppContext(), R.string.profile_update_successful,
								Toast.LENGTH_SHORT).show();
						if (getActivity() instanceof ProfileActivity) {
							((ProfileActivity) getActivity()).setMember(null);
						}
						close();
					}
				}, new CallbackAsyncTask.OnErrorListener() {
					@Override
					public void onError(Object output, Exception exception) {
					}
				});
	}

	/**
	 * photoType 1 stores the profile bitmap and 0 the cover bitmap; the view is updated only if it
	 * exists, since onCreateView shows the stored bitmap later.
	 */
	@Override
	public final void onPhotoReady(Bitmap photo, int photoType) {
		switch (photoType) {
		case 1:
			profileBitmap = photo;
			if (profilePhotoView != null) {
				profilePhotoView.setImageDrawable(new BitmapDrawable(getResources(), profileBitmap));
			}
			break;
		case 0:
			coverBitmap = photo;
			if (coverPhotoView != null) {
				coverPhotoView.setImageDrawable(new BitmapDrawable(getResources(), coverBitmap));
			}
			break;
		}
	}

	/**
	 * While processing, the wrapper is shown and consumes every touch, so the form underneath
	 * cannot be edited or saved twice.
	 */
	@Override
	public final void onProcessingChanged(boolean processing) {
		if (processing) {
			// Show loading view
			if (progressWrapper != null) {
				progressWrapper.setVisibility(View.VISIBLE);
				progressWrapper.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		} else {
			// Hide loading view
			if (progressWrapper != null) {
				progressWrapper.setVisibility(View.GONE);
				// Replaced with a listener that consumes nothing, so touches pass through once
				// processing ends.
				progressWrapper.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit_profile_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			// An invalid email stops the save before any upload starts; returning true marks the
			// item handled.
			if (!Patterns.EMAIL_ADDRESS.matcher(member.getEmail()).matches()) {
				Toast.makeText(BaseApplication.getAppContext(), R.string.invalid_email_address,
						Toast.LENGTH_LONG).show();
				return true;
			}
			// References from an earlier attempt are cleared, so only uploads from this attempt
			// are sent.
			profilePhotoRef = coverPhotoRef = null;
			// Send profile
			if (profileBitmap != null) {
				// Uploads run one after another: profile first, then cover, then saveProfile. A
				// failed upload still saves, with that reference left null. With both bitmaps set
				// and the profile upload failing, the cover is skipped and only the text and tags
				// go out.
				createFilebin(Target.PROFILE_PHOTO, profileBitmap,
						new CallbackAsyncTask.OnTaskCompleteListener() {
							@Override
							public void onTaskComplete(Object result) {
								profilePhotoRef = getFilebinReference();
								if (coverBitmap != null) {
									createFilebin(Target.PROFILE_BANNER, coverBitmap,
											new CallbackAsyncTask.OnTaskCompleteListener() {
												@Override
												public void onTaskComplete(Object result) {
													coverPhotoRef = getFilebinReference();
													saveProfile();
												}
											}, new CallbackAsyncTask.OnErrorListener() {
												@Override
												public void onError(Object output, Exception exception) {
													saveProfile();
												}
											});
								} else {
									saveProfile();
								}
							}
						}, new CallbackAsyncTask.OnErrorListener() {
							@Override
							public void onError(Object output, Exception exception) {
								saveProfile();
							}
						});
			} else if (coverBitmap != null) {
				createFilebin(Target.PROFILE_BANNER, coverBitmap,
						new CallbackAsyncTask.OnTaskCompleteListener() {
							@Override
							public void onTaskComplete(Object result) {
								coverPhotoRef = getFilebinReference();
								saveProfile();
							}
						}, new CallbackAsyncTask.OnErrorListener() {
							@Override
							public void onError(Object output, Exception exception) {
								saveProfile();
							}
						});
			} else {
				// No new photos, so the profile is saved at once.
				saveProfile();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requests cancellation of both tag loads and drops the references once the fragment stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (interestsTask != null) {
			interestsTask.cancel(true);
			interestsTask = null;
		}
		if (giftsTask != null) {
			giftsTask.cancel(true);
			giftsTask = null;
		}
	}

}
