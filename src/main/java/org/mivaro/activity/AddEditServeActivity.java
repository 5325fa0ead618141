/*
 * Runs the add/edit screen for a serve: an AddEditServeFragment form in a fragment container, with
 * category, details and additional-options fragments swapped in over it on the back stack.
 * onCreate builds an empty Serve and adds the form hidden. onResume loads categories once, then
 * shows the form and calls the inherited loadAssignment; showAssignment fills the form from an
 * assignment given through setAssignment. validate copies fragment state into this.serve and
 * checks required fields. onSubmit uploads a newly picked photo first if there is one, then
 * saveServe sends the serve, adds results to matching streams and finishes with RESULT_OK.
 */
package org.mivaro.activity;

import android.app.Activity;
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
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Assignment;
import org.mivaro.content.Category;
import org.mivaro.content.Category$CategoryType;
import org.mivaro.content.ContentType;
import org.mivaro.content.FileBin;
import org.mivaro.content.Serve;
import org.mivaro.content.ServeAssignment;
import org.mivaro.content.SharedItemCategory;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.StreamItem;
import org.mivaro.content.Task;
import org.mivaro.fragment.AddEditServeFragment;
import org.mivaro.fragment.SelectCategoryFragment;
import org.mivaro.fragment.ServeAdditionalOptionsFragment;
import org.mivaro.fragment.ServeDetailsDefinitionFragment;
import org.mivaro.task.AddContentResult;
import org.mivaro.task.AddContentTask;
import org.mivaro.task.AddEditServeTask;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetCategoryTask;
import org.mivaro.task.Target;
import org.mivaro.task.UploadPhotoTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.TableAnalytics;

public class AddEditServeActivity extends AddEditActivity implements BasePhotoActivity.PhotoListener,
AddEditServeFragment.AddEditServeFragmentListener,
SelectCategoryFragment.OnCategorySelectedListener {

    private final int mode = 1;
    /**
     * Set only by onPhotoReady, so a photo shown from an existing assignment's URL is never
     * uploaded again on submit.
     */
    private boolean photoChanged = false;
    /**
     * Non-null means an existing serve is being edited; hasAssignment reports exactly that.
     */
    private ServeAssignment assignment;
    private Bitmap photo;
    AddEditServeFragment serveFragment;
    private SelectCategoryFragment categoryFragment;
    private ServeAdditionalOptionsFragment optionsFragment;
    private ServeDetailsDefinitionFragment detailsFragment;
    /**
     * Set true only in the category task's completion callback, so an error or a cancel in onPause
     * lets the next onResume request categories again.
     */
    boolean categoriesLoaded;
    /**
     * Null whenever no category request is in flight; each of the three callbacks clears it, and
     * onPause cancels it.
     */
    GetCategoryTask categoryTask;
    ProgressBar progressBar;
    /**
     * The serve being built: created in onCreate, overwritten by validate and showAssignment, then
     * sent by saveServe.
     */
    Serve serve;

    /**
     * Filled once from GetCategoryTask; passed to the category picker and searched by
     * showAssignment.
     */
    ArrayList<Category> categories = new ArrayList<Category>();
    private List<Category> selectedCategories = new ArrayList<Category>();

    /**
     * Replaced by the options fragment's list on each validate call when that fragment exists,
     * then passed to AddEditServeTask.
     */
    List<Task> deletedTasks = new ArrayList<Task>();

	@Override
    protected boolean hasAssignment() {
        return this.assignment != null;
    }

    /**
     * Turns the action bar into a Done button with the accept icon and no up arrow while a
     * sub-screen is shown; restoreActionBar undoes it once the back stack empties.
     */
    private void configureDoneActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setLogo(R.drawable.ic_action_accept);
        getActionBar().setTitle(R.string.done);
    }

    private void saveServe(Serve serve, List<Task> deletedTasks){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("object", "Need");
		// The subtype is "For Me" only when the connect type equals "me"; any other value, null
		// included, counts as "Someone Else".
		params.put("subtype", "me".equals(this.serve.getConnectType()) ? "For Me" :"Someone Else");
		TableAnalytics.trackEvent(null, "Content", "Create Content Submit", params);

        // ownerId stays null for a new serve; when editing, the assignment id is passed so the
        // task targets the existing item.
        Long ownerId = null;
        if(this.isEditing()){
            ownerId = getAssignmentId();
        }

        AddEditServeTask task = new AddEditServeTask(
        		BaseApplication.getCurrentAccount(),
        		this.serveFragment.getShareLocations(),
        		ownerId,
        		serve,
        		deletedTasks);

        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object sender, final Exception e) {
                // Shows the form again, since showUploadProgress hid it before the task started.
                FragmentTransaction t = getFragmentManager().beginTransaction();
                t.show(serveFragment);
                t.commit();
                getFragmentManager().executePendingTransactions();
                progressBar.setVisibility(View.GONE);

                if (getApplicationContext() != null) {
                    Toast.makeText(getApplicationContext(),
                            e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener(){
            @Override
            public void onTaskComplete(Object sender) {
                // The sender is one result per submitted location. A count equal to the number of
                // share locations is treated as all submits succeeding: with 3 locations and 3
                // results the full message shows, with 3 locations and 2 results the partial
                // message is built by formatLocationNames from those results.
                List<AddContentResult> addResults = (List<AddContentResult>)sender;
                if (serveFragment.getShareLocations().size() == addResults.size()) {
                    // all submits successful
                    Toast.makeText(BaseApplication.getAppContext(),
                            getResources().getString(R.string.need_submitted_successfully),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseApplication.getAppContext(),
                            AddContentTask.formatLocationNames(addResults,
                                    getResources().getString(R.string.need_submitted_successfully_partial)),
                            Toast.LENGTH_LONG).show();
                }

                // insert into user's streams
                for (AddContentResult x : addResults) {
                    ShareLocation location = x.getLocation();
                    Assignment assignment = x.getAssignment();

                    StreamItem streamItem = new StreamItem();
                    streamItem.setAssignment(assignment);
                    // The rank is the time in seconds, e.g. 5,000 ms gives rank 5.
                    streamItem.setRank(System.currentTimeMillis() / 1000);

                    // Only streams that accept SERVE content receive the new item; results without
                    // a location are skipped.
                    if (location != null && location.getStream().matchesContentType(ContentType.SERVE)) {
                    	location.getStream().putItem(streamItem);
                    }

                }

                // The result is set before finish so the caller sees RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        this.showUploadProgress();
        task.execute();
    }

    /**
     * Copies the form, category, details and options state into this.serve, then checks
     * description, title, need details and category in that order. The first failure returns false
     * and, only when showErrors is true, shows one toast. Called with false to enable or disable
     * the submit button and with true from onSubmit; every call overwrites serve fields and
     * deletedTasks.
     */
    final boolean validate(boolean showErrors){
    	Serve serve = this.serve;
        // copy the state of the fragments into the serve
        serve.setTitle(serveFragment.serve.getTitle());
        serve.setDescription(serveFragment.serve.getDescription());
        serve.setConnectType(serveFragment.serve.getConnectType());

    	// Only the first selected category is used; if the picker was never opened, the category
    	// set by showAssignment stays.
    	if(this.categoryFragment != null) {
    		if (this.categoryFragment.selectedCategories.size() > 0)
    			serve.setCategoryId(this.categoryFragment.selectedCategories.get(0));
    	}

		if(this.detailsFragment != null) {
			// definitionView can be null before the details fragment has built its view; the serve
			// then keeps its earlier values.
			if (this.detailsFragment.definitionView != null) {
				serve.setPersonCount(this.detailsFragment.definitionView.getPersonCount());
				// Converts the picked date from milliseconds to seconds, e.g. 90,000 ms becomes
				// 90.
				serve.setDate(this.detailsFragment.definitionView.getServeDate().getTime() / 1000);
				serve.setDateType(this.detailsFragment.definitionView.getServeDateType());
			}
		}

        if(this.optionsFragment != null) {
            ServeAdditionalOptionsFragment options = this.optionsFragment;
            // Address fields are copied only when an address was chosen; otherwise the serve keeps
            // whatever it held.
            if (options.addressChosen) {
                serve.setAddress1(options.address1);
                serve.setAddress2(options.address2);
                serve.setCity(options.city);
                serve.setState(options.state);
                serve.setZip(options.zip);
                serve.setCountry(options.country);
                // The address type is "user" when the user's own address is used, otherwise
                // "uniqueAlternate".
                serve.setAddressType(options.useMyAddress ? "user" : "uniqueAlternate");
            }
            serve.setTasks(options.tasks);
            this.deletedTasks = this.optionsFragment.getDeletedTasks();
        }

        if (TextUtils.isEmpty(serve.getDescription())) {
            if (showErrors &&
                    this.getApplicationContext() != null) {
                Toast.makeText(getApplicationContext(),
                        R.string.serve_error_description_required,
                        Toast.LENGTH_SHORT)
                        .show();
            }

            return false;
        }

        if (TextUtils.isEmpty(serve.getTitle())) {
            if (showErrors &&
                    this.getApplicationContext() != null) {
                Toast.makeText(getApplicationContext(),
                        R.string.serve_enter_title,
                        Toast.LENGTH_LONG)
                        .show();
            }

            return false;
        }

        // A person count of 0, an empty date type or a date of 0 all fail with the same
        // need-details message.
        if ((serve.getPeopleNeeded() == 0)
                || (TextUtils.isEmpty(serve.getServeDateType()))
                || (serve.getServeDate() == 0)) {
            if (showErrors &&
                    this.getApplicationContext() != null) {
                Toast.makeText(getApplicationContext(),
                        R.string.serve_error_define_need_details,
                        Toast.LENGTH_LONG)
                        .show();
            }

            return false;
        }

        // A category id of 0 means no category has been chosen.
        if (serve.getCategoryId() == 0) {
            if (showErrors &&
                this.getApplicationContext() != null) {
                Toast.makeText(getApplicationContext(),
                        R.string.serve_error_select_category,
                        Toast.LENGTH_LONG)
                        .show();
            }

            return false;
        }

        return true;
    }

    /**
     * executePendingTransactions applies the hide at once, so the form is gone before the progress
     * bar appears.
     */
    private void showUploadProgress() {
    	FragmentTransaction t = getFragmentManager().beginTransaction();
        t.hide(this.serveFragment);
        t.commit();
        getFragmentManager().executePendingTransactions();
        this.progressBar.setVisibility(View.VISIBLE);
    }

	@Override
	public void onPhotoReady(Bitmap photo, int orientation) {
		this.photo = photo;
		this.serveFragment.setPhoto(photo);
		this.photoChanged = true;
	}

	@Override
	public void onCategorySelected(Category category) {
        selectedCategories.clear();
        selectedCategories.addAll(categoryFragment.getSelectedCategories());
        this.serveFragment.setCategory(category);
		getFragmentManager().popBackStackImmediate();
		restoreActionBar();
	}

	@Override
	protected void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
	}

    @Override
    protected void showAssignment() {
        Serve content = this.assignment.getContent();

        TextView description = (TextView)findViewById(R.id.serve_description);
        TextView title = (TextView)findViewById(R.id.serve_title);

        description.setText(assignment.getRawContentText());
        title.setText(assignment.getTitle());

        // A placeholder category carrying only the id is stored, so the serve has a category even
        // when none of the loaded categories matches it.
        if (assignment.getCategoryId() > 0) {
        	selectedCategories.clear();
        	final long categoryId = assignment.getCategoryId();
        	SharedItemCategory category = new SharedItemCategory() {
				@Override
				public long getId() {
					return categoryId;
				}
			};
            selectedCategories.add(category);
            this.serve.setCategoryId(category);
        }

        // Shows the first loaded category that selectedCategories contains; whether it matches the
        // placeholder depends on Category's equality.
        for (Category c : this.categories) {
            if (selectedCategories.contains(c)) {
                this.serveFragment.setCategory(c);
                break;
            }
        }

        long date = assignment.getContent().getServeDate();

        this.serve.setDate(date);

        // The image is loaded into a throwaway ImageView only to get the bitmap from the callback;
        // this.photo is not set, so no upload follows unless a new photo is picked.
        if (assignment.getPhotoUrl() != null) {
            ImageLoader.Options options = new ImageLoader.Options(new ImageLoader.ImageLoaderCallback(){
                @Override
                public void onImageLoaded(Bitmap image) {
                	serveFragment.setPhoto(image);
                }
            });

            ImageLoader.getInstance().displayWithOptions(assignment.getPhotoUrl(), new ImageView(this), options);

        }

        this.serveFragment.setConnectType(content.getConnectType());            
        this.serve.setDate(content.getServeDate());
        this.serve.setPersonCount(content.getPeopleNeeded());
        this.serve.setDateType(content.getServeDateType());

        // A fresh details fragment is seeded only to compute the summary text when a date exists.
        this.detailsFragment = new ServeDetailsDefinitionFragment();
        
        if(this.serve.getServeDate()>0){
	        this.detailsFragment.setDateType(this.serve.getServeDateType());
	        this.detailsFragment.setDate(this.serve.getServeDate());
	        this.detailsFragment.setPersonCount(this.serve.getPeopleNeeded());
	        this.serveFragment.setSummary(this.detailsFragment.getSummary());
        }
        
        // validate(false) copies the form's title, description and connect type into the serve and
        // sets the button state without any toast.
        this.serveFragment.setSubmitButtonEnabled(validate(false));

		// The options fragment is created here if needed so the address and tasks are in place
		// before showOptions displays it.
		if(this.optionsFragment == null)
			this.optionsFragment = new ServeAdditionalOptionsFragment();

		// copy the address and tasks of the serve into the options fragment
		ServeAdditionalOptionsFragment optionsFragment = this.optionsFragment;
		Serve serveContent = assignment.getContent();
		optionsFragment.address1 = serveContent.getAddress1();
		optionsFragment.address2 = serveContent.getAddress2();
		optionsFragment.city = serveContent.getCity();
		optionsFragment.state = serveContent.getState();
		optionsFragment.zip = serveContent.getZip();
		optionsFragment.country = serveContent.getCountry();
		optionsFragment.useMyAddress = serveContent.getAddressType().equals("user");
		// addressChosen is set when any address field is non-blank. It is never cleared here.
		if (!ServeAdditionalOptionsFragment.isNullString(optionsFragment.address1)
				|| !ServeAdditionalOptionsFragment.isNullString(optionsFragment.address2)
				|| !ServeAdditionalOptionsFragment.isNullString(optionsFragment.city)
				|| !ServeAdditionalOptionsFragment.isNullString(optionsFragment.state)
				|| !ServeAdditionalOptionsFragment.isNullString(optionsFragment.zip)
				|| !ServeAdditionalOptionsFragment.isNullString(optionsFragment.country)) {
			optionsFragment.addressChosen = true;
		}
		optionsFragment.tasks = serveContent.getTasks();
    }
	
	@Override
	public void onProcessingChanged(boolean processing) {

	}

	@Override
	public void onDetailsRequested() {
		 startProfilePhotoPicker();
	}

	@Override
	public void showOptions() {
		if(this.optionsFragment == null)
			this.optionsFragment = new ServeAdditionalOptionsFragment();

		configureDoneActionBar();

		FragmentTransaction t = getFragmentManager().beginTransaction();
        t.replace(R.id.fragment_container, this.optionsFragment);
        t.addToBackStack("");
        t.commit();
	}

	@Override
	public void showCategoryPicker() {
		FragmentTransaction t = getFragmentManager().beginTransaction();
		this.categoryFragment = SelectCategoryFragment.newInstance(this.categories);
        this.categoryFragment.setOnCategorySelectedListener(this);
        t.replace(R.id.fragment_container, this.categoryFragment);
        t.addToBackStack("");
        t.commit();

	}

	@Override
	public void showDetails() {
		configureDoneActionBar();

        FragmentTransaction t = getFragmentManager().beginTransaction();
		this.detailsFragment = new ServeDetailsDefinitionFragment();
		if(this.serve.getServeDate()>0){
			this.detailsFragment.setDateType(this.serve.getServeDateType());
			this.detailsFragment.setDate(this.serve.getServeDate());
			this.detailsFragment.setPersonCount(this.serve.getPeopleNeeded());
		}
		t.replace(R.id.fragment_container, this.detailsFragment);
		t.addToBackStack("");
		t.commit();
	}

	@Override
	protected ContentType getContentType() {
		return ContentType.SERVE;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.edit_need;
	}

	@Override
	public void onSubmit() {
		// Nothing happens when validation fails; the toast explains why.
		if(validate(true)){

			// The submit button is disabled before any upload or save task starts.
			this.serveFragment.setSubmitButtonEnabled(false);

			// The photo is uploaded only when one exists and was picked in this session; the save
			// then runs from the upload's completion callback.
			if (this.photo != null && photoChanged) {
				// write photo to FileBin
				showUploadProgress();
				UploadPhotoTask photoTask = new UploadPhotoTask(BaseApplication.getCurrentAccount(), photo, Target.SERVE_FILE);

				photoTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
					@Override
					public void onTaskComplete(Object sender) {
						FileBin bin = (FileBin)sender;
						// If the upload returns no file bin, the serve is saved without a file bin
						// id.
						if (bin != null) {
							serve.setFileBinId(bin.getId());
						}

						saveServe(serve, deletedTasks);
					}
				});

				photoTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
						@Override
						public void onError(Object sender, final Exception e) {
							// On upload failure the form is shown again and the progress bar
							// hidden, and saveServe is not called.
							FragmentTransaction t = getFragmentManager().beginTransaction();
							t.show(serveFragment);
							t.commit();
							getFragmentManager().executePendingTransactions();
							progressBar.setVisibility(View.GONE);

							if (getApplicationContext() != null) {
								Toast.makeText(getApplicationContext(),
										e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					});
				photoTask.execute();
			} else {
				saveServe(serve, deletedTasks);
			}
		}
	}

	@Override
	public void refreshSubmitButton() {
		// Re-runs validate(false) so the button matches the latest form state.
		this.serveFragment.setSubmitButtonEnabled(validate(false));
	}

	/**
	 * Shows the home/up arrow and the app logo again and sets the add-need title.
	 */
	public void restoreActionBar() {
		getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().setLogo(R.drawable.logo_actionbar);
        getActionBar().setTitle(R.string.add_need);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The serve must exist before anything calls validate, including the back stack listener.
        this.serve = new Serve();

        this.setContentView(R.layout.activity_add_serve);

        this.progressBar = (ProgressBar)findViewById(R.id.progress);

        this.serveFragment = new AddEditServeFragment();

        FragmentManager fm = getFragmentManager();
        
        // Every back stack change re-runs validate(false) so edits made in a sub-screen update the
        // submit button; when the stack is empty the form is showing again, so the action bar is
        // restored.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				//we've popped back to the detail fragment, restore the actionbar
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					restoreActionBar();
			    }
				serveFragment.setSubmitButtonEnabled(validate(false));
			}
		});

        FragmentTransaction t = fm.beginTransaction();

        t.add(R.id.fragment_container, serveFragment);
        t.commit();
        // Runs the add now so the fragment is attached before its listener is set and
        // setFormFragment runs.
        fm.executePendingTransactions();

		if(this.serveFragment !=null){
			this.serveFragment.setAddServeFragmentListener(this);
			this.setFormFragment(serveFragment);
		}

		// The form stays hidden until the category request in onResume finishes and shows it.
		FragmentTransaction t2 = this.getFragmentManager().beginTransaction();
		t2.hide(this.serveFragment);
		t2.commit();
		this.getFragmentManager().executePendingTransactions();
        // Registers this activity to receive photos picked by the photo picker.
        this.addPhotoListener(this);
   
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	//update the details summary if we are on the details screen
        	if(this.detailsFragment!=null && this.detailsFragment.isVisible()){
        		String summary = this.detailsFragment.getSummary();
        		this.serveFragment.setSummary(summary);
        		
        	}
        	
            // When there is nothing to pop, the form itself is showing, so the drawer is disabled
            // and the activity closes.
            if (!getFragmentManager().popBackStackImmediate()) {
            	this.getDrawer().setEnabled(false);
                finish();
            }
            return true;
        }
        
        return super.onOptionsItemSelected(item);
        
    }

    @Override
    protected void setAssignment(Assignment assignment) {
        // The cast throws ClassCastException if the assignment is not a ServeAssignment.
        this.assignment = (ServeAssignment) assignment;
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling lets the cancel listener clear categoryTask; categoriesLoaded stays false, so
        // onResume starts a new request.
        if (categoryTask != null)
        	categoryTask.cancel(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume, or any resume after a failed or cancelled request, fetches categories;
        // later resumes go straight to loadAssignment.
        if (!categoriesLoaded) {
        // get all available categories
        categoryTask = new GetCategoryTask(BaseApplication.getCurrentAccount(), Category$CategoryType.SERVE, 1);
        categoryTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object sender, final Exception e) {
                categoryTask = null;

                FragmentTransaction t = getFragmentManager().beginTransaction();
                t.show(serveFragment);
                t.commit();
                getFragmentManager().executePendingTransactions();
                progressBar.setVisibility(View.GONE);
            }
        });

        categoryTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object sender) {
                List<Category> results = (List<Category>)sender;
                categoryTask = null;

                FragmentTransaction t = getFragmentManager().beginTransaction();
                t.show(serveFragment);
                t.commit();
                getFragmentManager().executePendingTransactions();
                // Results are appended once, since categoriesLoaded then stops further requests.
                categories.addAll(results);
                progressBar.setVisibility(View.GONE);
                categoriesLoaded = true;

                // The assignment is loaded only after categories are in place, so showAssignment
                // can match its category against the loaded list.
                loadAssignment();
            }
        });

        categoryTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                categoryTask = null;
            }
        });

        // The progress bar stays visible until one of the callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        categoryTask.execute();
        } else {
            loadAssignment();
        }
    }

}
