/*
 * Runs a form for creating or editing a shared item. onCreate adds the form fragment hidden,
 * onResume loads categories for the current serve type, and the form is shown once that load
 * completes or fails. Opening the category picker or the address options swaps the form out with a
 * back-stack entry, and every back-stack change calls collectAndValidate(false) to turn submit on
 * or off. collectAndValidate copies values from the form, the picker and the options fragment into
 * the one sharedItem object, which showAssignment also fills from an existing assignment. On
 * submit, a newly picked photo is uploaded first and its file bin id attached, then
 * AddEditSharedItemTask sends the item, the results are put into matching streams, and the
 * activity finishes with RESULT_OK.
 */
package org.mivaro.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Assignment;
import org.mivaro.content.Category;
import org.mivaro.content.Category$CategoryType;
import org.mivaro.content.ContentType;
import org.mivaro.content.FileBin;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.SharedItem;
import org.mivaro.content.SharedItemAssignment;
import org.mivaro.content.SharedItemCategory;
import org.mivaro.content.StreamItem;
import org.mivaro.fragment.AddEditSharedItemFragment;
import org.mivaro.fragment.SelectCategoryFragment;
import org.mivaro.fragment.SharedItemAdditionalOptionsFragment;
import org.mivaro.task.AddContentResult;
import org.mivaro.task.AddContentTask;
import org.mivaro.task.AddEditSharedItemTask;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetCategoryTask;
import org.mivaro.task.Target;
import org.mivaro.task.UploadPhotoTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.TableAnalytics;

public class AddEditSharedItemActivity
		extends AddEditActivity
		implements BasePhotoActivity.PhotoListener,
				   AddEditSharedItemFragment.AddSharedItemFragmentListener,
				   SelectCategoryFragment.OnCategorySelectedListener {

	/**
	 * Categories for the current typeId from the last completed load. They are cleared when the
	 * serve type changes and handed to each new category picker.
	 */
	ArrayList<Category> categories = new ArrayList<Category>();
	/**
	 * Categories chosen in the picker or taken from an assignment. Matching against categories
	 * uses contains, so Category equality decides which entry the form shows.
	 */
	ArrayList<Category> selectedCategories = new ArrayList<Category>();

	/**
	 * The one object that collectAndValidate writes into and submit sends. It is created once in
	 * onCreate, so values from earlier passes stay, e.g. a category id remains set after later
	 * passes that select nothing.
	 */
	private SharedItem sharedItem;
	private Bitmap photo;
	/**
	 * Serve type used for category loads. submit reports 3 as "To Own" and any other value as "To
	 * Borrow".
	 */
	private int typeId = 2;
	/**
	 * Set together with photo only in onPhotoReady. A picture shown from the assignment's URL
	 * reaches just the fragment, so it is not uploaded again on submit.
	 */
	private boolean photoSelected = false;

	/**
	 * The running category load. It is nulled when this task completes, fails or is cancelled.
	 */
	private GetCategoryTask getCategoryTask;
	private AddEditSharedItemFragment addEditFragment;
	private SelectCategoryFragment selectCategoryFragment;
	private SharedItemAdditionalOptionsFragment additionalOptionsFragment;
	private SharedItemAssignment sharedItemAssignment;
	private ProgressBar progressBar;
	/**
	 * Becomes true only after a successful category load. From then on onResume loads the
	 * assignment instead of fetching categories again.
	 */
	private boolean categoriesLoaded;

	/**
	 * Puts back the normal up-navigation bar that onLocationRequested turns into a Done bar. It is
	 * called when the back stack empties and after a category is picked.
	 */
	public final void restoreActionBar() {
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(false);
		getActionBar().setLogo(R.drawable.logo_actionbar);
		getActionBar().setTitle(getTitle());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_shared_item);
		sharedItem = new SharedItem();
		progressBar = (ProgressBar)findViewById(R.id.progress);
		addEditFragment = new AddEditSharedItemFragment();

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// An empty back stack means the form is on top again.
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					restoreActionBar();
				}

				// The picker or options fragment may have changed the category or the address, so
				// the submit state is recomputed on every back-stack change.
				addEditFragment.setSubmitButtonEnabled(collectAndValidate(false));
			}
		});

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragment_container, addEditFragment);
		transaction.commit();
		// Running the add at once makes the fragment exist before the listener is set and before
		// it is hidden below.
		fragmentManager.executePendingTransactions();

		if (addEditFragment != null) {
			addEditFragment.setOnSharedItemFragmentListener(this);
			setFormFragment(addEditFragment);
		}

		// The form stays hidden behind the progress bar until the category load completes or
		// fails.
		transaction = getFragmentManager().beginTransaction();
		transaction.hide(addEditFragment);
		transaction.commit();
		getFragmentManager().executePendingTransactions();

		addPhotoListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up first pops a pushed picker or options fragment. Only when nothing is left to
				// pop does it close the drawer and finish.
				if (!getFragmentManager().popBackStackImmediate()) {
					getDrawer().closeDrawers();
					finish();
				}
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

    @Override
    protected void onPause() {
        super.onPause();

        // If the load had not completed, categoriesLoaded is still false, so the next onResume
        // starts a new one.
        if (getCategoryTask != null) {
            getCategoryTask.cancel(true);
        }
    }

	@Override
	protected final boolean hasAssignment() {
		return sharedItemAssignment != null;
	}

	@Override
	protected void setAssignment(Assignment assignment) {
		sharedItemAssignment = (SharedItemAssignment)assignment;
	}

	/**
	 * Checks description, then title, then category, and stops at the first failure, so at most
	 * one toast shows. Example: a description is set and the title is empty; only the title toast
	 * appears and the category is not checked. With showErrors false it only feeds the
	 * submit-button state.
	 */
	final boolean collectAndValidate(boolean showErrors) {
		AddEditSharedItemFragment fragment = addEditFragment;
		SharedItem item = sharedItem;

		item.setTitle(fragment.sharedItemView.getTitle());
		item.setDescription(fragment.sharedItemView.getDescription());
		item.setTypeId(fragment.sharedItemView.getServeType());

		if (selectCategoryFragment != null) {
			SelectCategoryFragment selectFragment = selectCategoryFragment;
			item = sharedItem;

			// Only the first selected category is used. With none selected, the item keeps its
			// earlier category id.
			if (selectFragment.selectedCategories.size() > 0) {
				item.setCategoryId(selectFragment.selectedCategories.get(0));
			}
		}

		if (additionalOptionsFragment != null) {
			SharedItemAdditionalOptionsFragment additionalOptionsFragment = this.additionalOptionsFragment;
			item = sharedItem;

			// Address values are copied only once the options fragment marks an address chosen.
			// Otherwise whatever sharedItem already holds stays.
			if (additionalOptionsFragment.addressChosen) {
				item.setAddress1(additionalOptionsFragment.address1);
				item.setAddress2(additionalOptionsFragment.address2);
				item.setCity(additionalOptionsFragment.city);
				item.setState(additionalOptionsFragment.state);
				item.setZip(additionalOptionsFragment.zip);
				item.setCountry(additionalOptionsFragment.country);
				item.setAddressType(additionalOptionsFragment.useMyAddress ? "user" : "uniqueAlternate");
			}
		}

		boolean valid = true;

		if (TextUtils.isEmpty(sharedItem.getDescription())) {
			if (showErrors) {
				Toast.makeText(getApplicationContext(), R.string.shared_item_error_description_required, Toast.LENGTH_SHORT).show();
			}
			valid = false;
		} else if (TextUtils.isEmpty(sharedItem.getTitle())) {
			if (showErrors) {
				Toast.makeText(getApplicationContext(), R.string.shared_item_enter_title, Toast.LENGTH_LONG).show();
			}
			valid = false;
		} else if (sharedItem.getCategoryId() == 0) {
			if (showErrors) {
				Toast.makeText(getApplicationContext(), R.string.shared_item_error_select_category, Toast.LENGTH_LONG).show();
			}
			valid = false;
		}

		return valid;
	}

	private void loadCategories() {
		// The categories depend on the serve type, which starts at 2 until the form or an
		// assignment changes it. A load for an earlier serve type is cancelled, so its categories
		// cannot replace the ones for this type.
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
		}
		// Each load asks for SERVE categories of the current typeId.
		getCategoryTask = new GetCategoryTask(BaseApplication.getCurrentAccount(), Category$CategoryType.SERVE, typeId);
		final GetCategoryTask task = getCategoryTask;
        getCategoryTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception error) {
                // The form is shown again so the user is not left on the progress bar.
                // categoriesLoaded stays false, so a later onResume retries.
                getCategoryTask = null;
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(addEditFragment);
                transaction.commit();
                getFragmentManager().executePendingTransactions();
                progressBar.setVisibility(View.GONE);
            }
        });
        getCategoryTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object o) {
                List<Category> result = (List<Category>)o;
                getCategoryTask = null;
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(addEditFragment);
                transaction.commit();
                getFragmentManager().executePendingTransactions();
                // The list is replaced, not appended to, so it holds only the categories for this
                // typeId.
                categories.clear();
                categories.addAll(result);
                progressBar.setVisibility(View.GONE);
                categoriesLoaded = true;
                // The label is reset first, then the earlier choice is put back if it appears in
                // the new list.
                addEditFragment.sharedItemView.categoryView.setText(R.string.shared_item_select_category);

                for (Category category : categories) {
                    if (selectedCategories.contains(category)) {
                        addEditFragment.setCategory(category);
                        break;
                    }
                }

                // loadAssignment runs only after categories are in place and only while no
                // assignment is held.
                if (!hasAssignment()) {
                    loadAssignment();
                }
            }
        });
		getCategoryTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
			@Override
			public void onCancel() {
				// A load that a newer one replaced leaves that one's task alone.
				if (getCategoryTask == task) {
					getCategoryTask = null;
				}
			}
		});

		progressBar.setVisibility(View.VISIBLE);
		getCategoryTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!categoriesLoaded) {
			loadCategories();
		} else {
			loadAssignment();
		}
	}

	/**
	 * Used before the photo upload and before submit; each error listener reverses it by showing
	 * the form and hiding the progress bar.
	 */
	private void hideFormShowProgress() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(addEditFragment);
		transaction.commit();
		getFragmentManager().executePendingTransactions();
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void setLoading(boolean loading) {
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The argument is what gets sent, while the analytics subtype and the date type use the
	 * sharedItem field. Both callers pass that field, so they are the same object.
	 */
	private void submit(SharedItem sharedItem) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("object", "Shared Item");
		map.put("subtype", this.sharedItem.getTypeId() == 3 ? "To Own" : "To Borrow");
		TableAnalytics.trackEvent(null, "Content", "Create Content Submit", map);
		this.sharedItem.setDateType("by");

		AddEditSharedItemTask task = new AddEditSharedItemTask(BaseApplication.getCurrentAccount(),
															   addEditFragment.getShareLocations(),
															   isEditing() ? getAssignmentId() : null,
															   sharedItem);
		task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			@Override
			public void onError(Object result, Exception error) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.show(addEditFragment);
				transaction.commit();
				getFragmentManager().executePendingTransactions();
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
			}

		});
		task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
			@Override
			public void onTaskComplete(Object o) {
				List<AddContentResult> result = (List<AddContentResult>)o;

				if (isEditing()) {
					// Fewer results than chosen share locations means some locations failed. The
					// partial message is then built from the results by formatLocationNames.
					if (addEditFragment.getShareLocations().size() == result.size()) {
						Toast.makeText(BaseApplication.getAppContext(),
									   getResources().getString(R.string.shared_item_updated_successfully),
									   Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(BaseApplication.getAppContext(),
									   AddContentTask.formatLocationNames(
											   result,
											   getResources().getString(
													   R.string.shared_item_updated_successfully_partial)),
									   Toast.LENGTH_LONG).show();
					}
				} else {
					if (addEditFragment.getShareLocations().size() == result.size()) {
						Toast.makeText(BaseApplication.getAppContext(),
									   getResources().getString(R.string.shared_item_submitted_successfully),
									   Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(BaseApplication.getAppContext(),
									   AddContentTask.formatLocationNames(
											   result,
											   getResources().getString(
													   R.string.shared_item_submitted_successfully_partial)),
									   Toast.LENGTH_LONG).show();
					}
				}

				for (AddContentResult addContentResult : result) {
					ShareLocation shareLocation = addContentResult.getLocation();
					Assignment assignment = addContentResult.getAssignment();

					StreamItem item = new StreamItem();
					item.setAssignment(assignment);
					// The rank is the current time in whole seconds, so the new item sorts by when
					// it was posted.
					item.setRank(System.currentTimeMillis() / 1000);

					// The new item is added only to streams that accept shared items, and results
					// without a location are skipped.
					if (shareLocation != null && shareLocation.getStream().matchesContentType(ContentType.SHARED_ITEM)) {
						shareLocation.getStream().putItem(item);
					}
				}

				setResult(RESULT_OK);
				finish();
			}
		});
		hideFormShowProgress();
		task.execute();
	}

	@Override
	public final void onServeTypeChanged(int typeId) {
		this.typeId = typeId;
		categories.clear();
		loadCategories();
	}

	@Override
	public final void onPhotoReady(Bitmap bitmap, int requestCode) {
		photo = bitmap;
		addEditFragment.setPhoto(photo);
		photoSelected = true;
	}

	@Override
	public final void onCategorySelected(Category category) {
		selectedCategories.clear();
		// The picker's full selection is kept while the form shows the category passed in. Popping
		// returns to the form and fires the back-stack listener, which revalidates.
		selectedCategories.addAll(selectCategoryFragment.getSelectedCategories());
		addEditFragment.setCategory(category);
		getFragmentManager().popBackStackImmediate();
		restoreActionBar();
	}

	@Override
	protected ContentType getContentType() {
		return ContentType.SHARED_ITEM;
	}

	@Override
	public final void onFormChanged() {
		addEditFragment.setSubmitButtonEnabled(collectAndValidate(false));
	}

    @Override
    protected int getTitleResourceId() {
        return R.string.edit_shared_item;
    }

    @Override
    protected final void showAssignment() {
        // When the assignment's type differs, categories are reloaded for it. The loop below then
        // matches against the old list, and the new load's completion matches again.
        if (sharedItemAssignment.getContent().getTypeId() != typeId) {
            typeId = sharedItemAssignment.getContent().getTypeId();
            loadCategories();
        }

		TextView descriptionView = (TextView) findViewById(R.id.shared_item_description);
		TextView titleView = (TextView) findViewById(R.id.shared_item_title);

        descriptionView.setText(sharedItemAssignment.getRawContentText());
        titleView.setText(sharedItemAssignment.getTitle());

		// Only an id above 0 counts as a category. Setting it on sharedItem lets validation pass
		// without opening the picker.
		if (sharedItemAssignment.getCategoryId() > 0) {
			selectedCategories.clear();
			final long categoryId = sharedItemAssignment.getCategoryId();
			// Stand-in category that only carries the assignment's category id
			Category sharedItemCategory = new SharedItemCategory() {
				@Override
				public long getId() {
					return categoryId;
				}
			};
			selectedCategories.add(sharedItemCategory);
			sharedItem.setCategoryId(sharedItemCategory);
		}

		for(Category category : categories) {
			if (selectedCategories.contains(category)) {
				addEditFragment.setCategory(category);
				break;
			}
		}

		if(sharedItemAssignment.getPhotoUrl() != null) {
			ImageLoader.Options options = new ImageLoader.Options(new ImageLoader.ImageLoaderCallback() {
				@Override
				public final void onImageLoaded(Bitmap bitmap) {
					addEditFragment.setPhoto(bitmap);
				}
			});

			// The ImageView is only a target for the loader; the bitmap reaches the form through
			// the callback.
			ImageLoader.getInstance().displayWithOptions(sharedItemAssignment.getPhotoUrl(), new ImageView(AddEditSharedItemActivity.this), options);
		}

		addEditFragment.onTypeToggled(sharedItemAssignment.getTypeId(), true);
		// The options fragment is created here so the assignment's address is preloaded even if
		// the user never opens it.
		if (additionalOptionsFragment == null) {
			additionalOptionsFragment = new SharedItemAdditionalOptionsFragment();
		}
		SharedItemAdditionalOptionsFragment additionalOptionsFragment = this.additionalOptionsFragment;
		SharedItem sharedItem = this.sharedItemAssignment.getContent();
		additionalOptionsFragment.address1 = sharedItem.getAddress1();
		additionalOptionsFragment.address2 = sharedItem.getAddress2();
		additionalOptionsFragment.city = sharedItem.getCity();
		additionalOptionsFragment.state = sharedItem.getState();
		additionalOptionsFragment.zip = sharedItem.getZip();
		additionalOptionsFragment.country = sharedItem.getCountry();
		additionalOptionsFragment.useMyAddress = sharedItem.getAddressType().equals("user");

		// Any non-empty address part marks the address as chosen, so collectAndValidate copies the
		// values back into sharedItem.
		if (!SharedItemAdditionalOptionsFragment.isNullString(additionalOptionsFragment.address1)
				|| !SharedItemAdditionalOptionsFragment.isNullString(additionalOptionsFragment.address2)
				|| !SharedItemAdditionalOptionsFragment.isNullString(additionalOptionsFragment.city)
				|| !SharedItemAdditionalOptionsFragment.isNullString(additionalOptionsFragment.state)
				|| !SharedItemAdditionalOptionsFragment.isNullString(additionalOptionsFragment.zip)
				|| !SharedItemAdditionalOptionsFragment.isNullString(additionalOptionsFragment.country)) {
			additionalOptionsFragment.addressChosen = true;
		}

		addEditFragment.setSubmitButtonEnabled(collectAndValidate(false));
	}

	@Override
	public final void onProcessingChanged(boolean isProcessing) {
	}

    @Override
    public final void onPhotoRequested() {
        startPhotoPicker(true);
    }

	@Override
	public final void onLocationRequested() {
		// The same fragment is reused each time it opens, so values entered earlier stay.
		if (additionalOptionsFragment == null) {
			additionalOptionsFragment = new SharedItemAdditionalOptionsFragment();
		}

		// The bar becomes a Done bar; restoreActionBar undoes this when the back stack empties.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setLogo(R.drawable.ic_action_accept);
		getActionBar().setTitle(R.string.done);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, additionalOptionsFragment);
		transaction.addToBackStack("");
		transaction.commit();
	}

    @Override
    public final void onCategoryRequested() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// A new picker is built each time from the categories currently loaded.
		selectCategoryFragment = SelectCategoryFragment.newInstance(categories);
		selectCategoryFragment.setOnCategorySelectedListener(this);
		transaction.replace(R.id.fragment_container, selectCategoryFragment);
		transaction.addToBackStack("");
		transaction.commit();
    }

    @Override
	public final void onSubmitRequested() {
		if (collectAndValidate(true)) {
			addEditFragment.setSubmitButtonEnabled(false);

			// Only a photo picked in this session is uploaded first; otherwise the item is
			// submitted straight away.
			if (photo != null && photoSelected) {
				hideFormShowProgress();
				UploadPhotoTask task = new UploadPhotoTask(BaseApplication.getCurrentAccount(), photo, Target.SERVE_FILE);
				task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
					@Override
					public final void onTaskComplete(Object o) {
						FileBin result = (FileBin)o;
						// A null upload result still submits, just without a file bin id.
						if (result != null) {
							sharedItem.setFileBinId(result.getId());
						}

						submit(sharedItem);
					}
				});
				task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
					@Override
					public final void onError(Object result, Exception error) {
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.show(addEditFragment);
						transaction.commit();
						getFragmentManager().executePendingTransactions();
						progressBar.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
				task.execute();
			} else {
				submit(sharedItem);
			}
		}
	}
}
