package org.mivaro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.BaseDetailActivity;
import org.mivaro.activity.ProfileActivity;
import org.mivaro.content.Assignment;
import org.mivaro.content.Comment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LocationType;
import org.mivaro.content.Person;
import org.mivaro.dialog.PhotoDetailDialog;
import org.mivaro.listener.ContentHolder;
import org.mivaro.listener.OnCommentsUpdatedListener;
import org.mivaro.task.DeleteContentTask;
import org.mivaro.task.FlagContentTask;
import org.mivaro.task.GetContentAssignmentTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.Logger;
import org.mivaro.utils.MarkdownUtils;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.CommentListView;

/**
 * This is the base detail fragment for all Table content.
 * It loads the post and sets up the CommentListView.
 */
public abstract class BaseDetailFragment extends Fragment implements ContentHolder, OnCommentsUpdatedListener {

	/**
	 * The log tag
	 */
	public final static String tag = BaseDetailFragment.class.getSimpleName();
	
	/**
	 * Has the content been loaded yet?
	 */
	boolean contentLoaded = false;
	
	/**
	 * List of posted comments
	 */
	public CommentListView commentList;
	
	/**
	 * The content that is viewed (Can be Serve, Topic, Prayer, or SharedItem)
	 */
	Assignment content;
	
	/**
	 * The comment footer view
	 */
	View commentFooter; 

	/**
	 * The menu used in this Activity.
	 */
	private Menu menu;
	
	/**
	 * The wrapper view of the progress spinner
	 */
	private View progressView;

	/**
	 * Wrapper for the detail view content
	 */
	private View contentWrapper;
		
	/**
	 * Button used to add a comment.
	 */
	View addCommentButtonWrapper;
	
	/**
	 * Button used to add a comment (displayed at the bottom of the list if there
	 * are comments).
	 */
	private View addCommentButtonFooter;
	
	/**
	 * Spacer view at the bottom of the layout.
	 */
	View addCommentSpacer;
	
	/**
	 * Task that loads the content assignment.
	 */
	GetContentAssignmentTask assignmentTask;
	
	/**
	 * True until the fragment has been resumed with content for the first time
	 */
	private boolean firstResume = true;

	/**
	 * Inflated View for the Header
	 */
	private View headerView;
	
	/**
	 * Current member viewing the item.
	 */
	private Person member;
	
	/**
	 * Get the content assignment related to this Fragment
	 */
	protected abstract long getContentAssignmentId();
    
    /**
     * The content type
     */
    protected abstract ContentType getType();

	/**
	 * Clear the content loading task once it has finished.
	 */
	static GetContentAssignmentTask clearAssignmentTask(BaseDetailFragment fragment) {
		// Always returns null so a caller can clear its own reference in the same statement; the
		// field is emptied as a side effect.
		fragment.assignmentTask = null;
		return null;
	}
    
    /**
	 * Bind the lastSelectedItem to the views on the screen
	 * @param assignment The assignment to bind to the screen
	 */
	final void bindAssignment(View v, Assignment assignment) {
		// Stored before anything else so getContent() already returns this assignment when the
		// menu and typed setup below read it.
		content = assignment;
		
		/* Set the content assignment */
		if (getActivity() != null) {
			if (getActivity() instanceof BaseDetailActivity) {
				((BaseDetailActivity) getActivity()).setContent(assignment);
			} else {
				Logger.getInstance().logError(tag,
						"BaseDetailFragment must be placed in a BaseDetailActivity");
			}
		}
					
		/* Set the last selected item. */
		BaseApplication.setSelectedItem(assignment);
		
		TextView textViewTitle = (TextView) headerView.findViewById(R.id.content_title);			
        TextView textViewText = (TextView) headerView.findViewById(R.id.content_text);
        TextView personNameTextView = (TextView) headerView.findViewById(R.id.content_name);
        TextView textDate = (TextView) headerView.findViewById(R.id.content_date);

        /* Set the text only. */
        textViewTitle.setText(assignment.getTitle());                        		
        		                
        /* add the markdown, checking for images */
        MarkdownUtils.setMarkdownText(textViewText, assignment.getContentText(), getActivity(),
        		new BaseDetailFragment$4(this));        
        
        personNameTextView.setText(assignment.getAuthorName());
        
        /* Show the date, or a placeholder if the server provides none. */
        String date = assignment.getPostedCreatedDateString();
        if (date != null) {
            textDate.setText(date);
        } else {
            // Used when the server sends no posted date, so the field never keeps the text of an
            // earlier binding.
            textDate.setText(getResources().getString(R.string.detail_view_null_date));
        }
       
        ImageView imageView = (ImageView) v.findViewById(R.id.base_detail_background);
        ImageLoader.Options imageOptions = new ImageLoader.Options(true, true, true, null);        
        
        if(assignment.getBackgroundImageUrl() != null) {
        	BaseApplication.getImageLoader().displayWithOptions(assignment.getBackgroundImageUrl(), imageView, imageOptions);
        } else if (assignment != null) {
        	BaseApplication.getImageLoader().displayResource(assignment.getBackgroundImageResourceId(), imageView, imageOptions);
        }
        
        ImageView photoImageView = (ImageView) headerView.findViewById(R.id.content_photo);
        
        /* Show the photo unless the text already contains it. */
        if(assignment != null && assignment.getPhotoUrl() != null) {        	
        	// The photo is shown on its own only when the markdown does not already embed the same
        	// URL, so it never appears twice.
        	if(!MarkdownUtils.containsImageUrl(assignment.getRawContentText(), assignment.getPhotoUrl())) {
        		imageOptions = new ImageLoader.Options(false, true, true, null);
            	BaseApplication.getImageLoader().displayWithOptions(assignment.getPhotoUrl(),  photoImageView, imageOptions);
            	photoImageView.setVisibility(View.VISIBLE);
        	
            	photoImageView.setOnClickListener(new BaseDetailFragment$5(this, photoImageView));        		
        		} else {
        			photoImageView.setVisibility(View.GONE);
        		}
        	} else {
        	photoImageView.setVisibility(View.GONE);
        	}
        
        ImageView avatarImageView = (ImageView) headerView.findViewById(R.id.content_avatar);
        
        // A null or empty author image hides the avatar instead of showing a blank or default
        // picture.
        if(assignment.getAuthorImage() == null || assignment.getAuthorImage().isEmpty()) {
        	avatarImageView.setVisibility(View.GONE);
        } else {        
        	BaseApplication.getImageLoader().displayWithFallback(assignment.getAuthorImage(), avatarImageView, R.drawable.icon_empty_user);
        	avatarImageView.setOnClickListener(new BaseDetailFragment$6(this, assignment));
        }
        
        TextView textComments = (TextView) v.findViewById(R.id.comments_comment);
        int commentCount = assignment.getCommentCount();

        if (textComments != null && commentCount > 0) {
			// With a count of 3 this writes the comments label, the bullet and "3", separated by
			// spaces. With a count of zero the text is left unchanged.
			textComments.setText(String.format("%s %s %s",
					getResources().getString(R.string.comments),
					getResources().getString(R.string.bullet), commentCount));
		} 
        
        /* Load Initial Comments */
        int commentPageSize = 5;  // change how many comments are loaded when viewing
        CommentListView cv = this.commentList;
       
        // An empty list with a positive count requests the first page of five. An empty list with
        // a zero count requests nothing. A list that already holds comments reloads the same
        // number, so the comments already shown stay loaded after a rebind.
        if(cv.getCommentCount() == 0) {
        	if(commentCount > 0) {
        		cv.requestComments(1, commentPageSize);
        	}
        } else {
        	/* Reload the comments that are already in the list. */
        	cv.requestComments(1, cv.getCommentCount());
        }
        
        // Subclass hooks run after the shared header is filled, so they can override or reveal
        // parts of it.
        setupTypedContent(content);
        setupTypedViews(v);
		// Needed here because the menu may have been created before the content existed, when
		// updateMenuItems returned early.
		updateMenuItems();
	}

	/**
	 * Log the profile view and open the profile of the given member.
	 */
	static void openProfile(BaseDetailFragment fragment, long memberId) {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("object", "Member");
		properties.put("id", memberId);
		// The event is tracked for every id, including ids below 1 that open nothing.
		TableAnalytics.trackEvent(null, "Detail", "View Profile", properties);
		
		if(memberId >= 1L) {
			Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
			Bundle bundle = new Bundle();
			// The profile screen receives the id as an int extra.
			bundle.putInt("memberId", (int) memberId);
			intent.putExtras(bundle);
			fragment.startActivity(intent);
		}
	}

	/**
	 * Hand the photo to the activity and display it in a dialog.
	 */
	static void showPhotoDetail(BaseDetailFragment fragment, Bitmap bitmap) {
		// Nothing happens for a null bitmap or when the host is not a BaseDetailActivity, because
		// the bitmap is handed over through that activity.
		if(bitmap != null && fragment.getActivity() instanceof BaseDetailActivity) {
			((BaseDetailActivity) fragment.getActivity()).setContentBitmap(bitmap);
			PhotoDetailDialog dialog = PhotoDetailDialog.newInstance();
			if(fragment.getFragmentManager() != null) {
				dialog.show(fragment.getFragmentManager(), PhotoDetailDialog.logTag);
			}
		}
	}

	/**
	 * Flag the content with the given reason.
	 */
	static void flagContent(BaseDetailFragment fragment, String reason) {
		// Menu items stay hidden while the flag runs. Error and cancel restore them through
		// refreshMenuItems. Success does not.
		fragment.hideMenuItems();
		fragment.setProgressVisible(true);
		
		FlagContentTask flagTask = new FlagContentTask(BaseApplication.getCurrentAccount(),
				BaseApplication.getCurrentShareLocation(), fragment.getContent(), reason);
		flagTask.setOnTaskCompletableListener(new BaseDetailFragment$10(fragment));
		flagTask.setOnErrorListener(new BaseDetailFragment$11(fragment));
		flagTask.setOnCancelListener(new BaseDetailFragment$12(fragment));
		flagTask.execute(BaseApplication.getServer());
	}
	
	protected abstract void setupTypedContent(Assignment content);

	protected abstract void setupTypedViews(View v);

	/**
	 * Depending on the menu and the content, decide whether to 
	 * show or hide menu items.
	 */
	private void updateMenuItems() {		
		Assignment assignment = getContent();
		
		// Both the content and the menu must exist. Whichever arrives second calls this again,
		// from bindAssignment or from onCreateOptionsMenu.
		if(assignment == null || menu == null) {
			return;
		}
		
		Person person = null;		
		if(BaseApplication.getCurrentAccount() != null) {
			person = BaseApplication.getCurrentAccount().getMember();
		}
		
		MenuItem itemFlag, itemEdit, itemDelete;
		
		itemFlag = menu.findItem(R.id.action_flag);
		itemEdit = menu.findItem(R.id.action_edit);
		itemDelete = menu.findItem(R.id.action_delete);
		
		// Only the creator sees edit and delete instead of flag. A signed-out viewer counts as a
		// non-creator.
		if(person != null && person.getId() == assignment.getCreatorId()) {
			if(itemFlag != null) {
				itemFlag.setVisible(false);
			}
		
			if(itemEdit != null) {
				itemEdit.setVisible(true);
			}
		
			if(itemDelete != null) {
				itemDelete.setVisible(true);
			}
		} else {
			if(itemFlag != null) {
				itemFlag.setVisible(true);
			}
		
			if(itemEdit != null) {
				itemEdit.setVisible(false);
			}
		
			if(itemDelete != null) {
				itemDelete.setVisible(false);
			}
		}		
	}
	
	/**
	 * Hide all the menu items that are displayed.
	 */
	private void hideMenuItems() {
		if(menu != null) {
			for(int i=0; i<menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
		}
	}

	/**
	 * Update the menu items of the given fragment.
	 */
	static void refreshMenuItems(BaseDetailFragment fragment) {
		fragment.updateMenuItems();
	}

	/**
	 * Delete the content.
	 */
	static void deleteContent(BaseDetailFragment fragment) {
		// Hides the menu so no second action starts during the delete. The $15 and $16 callbacks
		// bring it back.
		fragment.hideMenuItems();
		fragment.setProgressVisible(true);
		
		DeleteContentTask deleteTask = new DeleteContentTask(
				BaseApplication.getCurrentAccount(),
				BaseApplication.getCurrentShareLocation(),
				fragment.getContent()
		);
		deleteTask.setOnTaskCompletableListener(new BaseDetailFragment$14(fragment));
		deleteTask.setOnErrorListener(new BaseDetailFragment$15(fragment));
		deleteTask.setOnCancelListener(new BaseDetailFragment$16(fragment));
		deleteTask.execute(BaseApplication.getServer());
	}

	/**
	 * Display the load failure Toast and finish the screen.
	 */
	public final void showLoadFailure() {
		Toast.makeText(BaseApplication.getAppContext(), R.string.get_content_assignment_failure,
				Toast.LENGTH_SHORT).show();
		
		if(getActivity() != null) {
			getActivity().finish();
		}
	}
	
	/**
	 * Changes the fragment to the Add Comment fragment
	 */
    public final void openAddComment() {
    	if(getActivity() == null) {
    		return;
    	}

    	// Closes any open comment action mode before the list is replaced.
    	commentList.finishActionMode();
    	
        // Parks the loaded comments on the content. createView reads them back from there when
        // this fragment's view is recreated after the back stack pops.
        getContent().setComments(commentList.getComments());
        
        int currentPage = commentList.getCurrentPage();
        int totalPageCount = commentList.getTotalPageCount();
        
        boolean isLoadingMoreComments = commentList.getRequestMoreClicked();
        String typeString = getContent().getContentTypeName();
        
        
    	AddCommentFragment addFragment = null;

    	addFragment = AddCommentFragment.newInstanceForPage(currentPage, totalPageCount, 
    			isLoadingMoreComments, typeString, getContentAssignmentId());
    	
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        
        /**
         * Create or replace the new Fragment with the correct animations
         * and make sure the transaction is added to the back stack with a null name.
         */
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.container, addFragment);
        // Back returns to this detail fragment rather than leaving the screen.
        transaction.addToBackStack(null);
        transaction.commit();	
    }
    
    /**
     * Store the Activity into a list for updates.
     */
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration and removal happen only for a BaseDetailActivity host, paired with
		// onDetach.
		if(getActivity() instanceof BaseDetailActivity) {
			((BaseDetailActivity) getActivity()).commentsUpdatedListeners.add(this);
		}
	}

    /**
     * Remember the current member and enable the options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Get the member of the current account if logged in. */
        if(BaseApplication.getCurrentAccount() != null) {
        	member = BaseApplication.getCurrentAccount().getMember();
        }
        
		/* Enable the options menu. */
        setHasOptionsMenu(true);       
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	this.menu = menu;
        inflater.inflate(R.menu.post_menu, menu);
		// Everything starts hidden. updateMenuItems shows the right set only once content is
		// bound.
		hideMenuItems();
		updateMenuItems();
    }

    /**
     * Remove the activity from the updated listeners.
     */
    @Override
	public void onDetach() {
		super.onDetach();
		if(getActivity() instanceof BaseDetailActivity) {
			((BaseDetailActivity) getActivity()).commentsUpdatedListeners.remove(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	    case R.id.action_flag:
			if(getActivity() != null) {
	             FragmentManager fm = getActivity().getFragmentManager();
	             // The dialog is shown only while attached. Returning true consumes the selection
	             // either way.
	             BaseDetailFragment$FlagContentDialog dialog = new BaseDetailFragment$FlagContentDialog(this);
	             dialog.show(fm, dialog.getTag());	             
		    }
	        return true;
        case R.id.action_edit:
        	startEdit();
        	return true;
		case R.id.action_delete:    
			if(getActivity() != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.confirm_delete);
				
				builder.setPositiveButton(R.string.yes_title_case, new BaseDetailFragment$13(this));
	  	       builder.setNegativeButton(R.string.no_title_case,
	                  null);  	     
	  	       builder.show();
			}
			
			return true;	
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Nothing to do when the comments are updated.
	 */	
	@Override
	public final void onCommentsUpdated() {
	}
	
	/**
	 * Load the content, or bind it if it has already been loaded.
	 */
	public final void loadContent(View v, ContentType type, long contentId, 
			LocationType locationType, int locationId) {
		if(getContent() == null) {
			// Load Content 
			if(assignmentTask != null) {
				// Any earlier load is cancelled first, so only the newest task's callbacks bind
				// content.
				assignmentTask.cancel(true);				
			}
			assignmentTask = new GetContentAssignmentTask(type, contentId, locationType, locationId);
			assignmentTask.setOnTaskCompletableListener(new BaseDetailFragment$1(this));
			assignmentTask.setOnErrorListener(new BaseDetailFragment$2(this));
			assignmentTask.setOnCancelListener(new BaseDetailFragment$3(this));
			assignmentTask.execute();
			// The spinner shows and the content hides until the $1 callback reverses both.
			setProgressVisible(true);
			setContentVisible(false);
		} else {
			// Content already loaded is rebound to the new view without another request.
			bindAssignment(v, getContent());
		}
	}
	
	@Override
	public Assignment getContent() {
		return content;
	}
	
	public View getProgressView() {
		return progressView;
	}

	/**
	 * Create the views for this fragment.
	 */
	public final View createView(LayoutInflater inflater,
			ViewGroup container, ContentType type, long contentId) {
		
		/* Inflate the layout for this fragment */
		View v = inflater.inflate(R.layout.fragment_base_detail, container, false);

		if(v == null) {
			showLoadFailure();
			if(getActivity() != null) {
				if(getActivity() instanceof BaseDetailActivity) {
					getActivity().finish();
				}
			}
			
			return null;
		}
		
		/* Set the progress view. */
		progressView = v.findViewById(R.id.progress_wrapper);
		contentWrapper = v.findViewById(R.id.content);
		
		/* Add header views. */
		headerView = inflater.inflate(R.layout.fragment_base_detail_header, null, false);
		
		if(headerView != null) {
			/* Set up the content subtitle, prayers may need it. */
			View contentSubtitle = headerView.findViewById(R.id.content_subtitle);
			// These wrappers start hidden. Typed subclasses may show them in setupTypedViews.
			contentSubtitle.setVisibility(View.GONE);
			
			/* Set up the serve wrapper, serves may need it. */
			View serveWrapper = headerView.findViewById(R.id.serve_detail_wrapper);
			serveWrapper.setVisibility(View.GONE);
			
            View prayerWrapper = headerView.findViewById(R.id.prayer_request_detail_wrapper);
            prayerWrapper.setVisibility(View.GONE);

			/* Older Android versions use the darker background, keeping the padding. */
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Setting a background drawable can replace the view's padding, so the four values
				// are saved first and restored after.
				int[] values = new int[] {
					headerView.getPaddingLeft(),
					headerView.getPaddingTop(),
					headerView.getPaddingRight(),
					headerView.getPaddingBottom()
				};
				
				headerView.setBackgroundResource(R.drawable.detail_item_background_darker);
				headerView.setPadding(values[0], values[1],
						values[2], values[3]);
			}
		}
		
		// By default, the first page will be requested.
		boolean initialCommentRequest = true;
		// These defaults give a fresh list: first-page request, page 0 of 0, no comments.
		boolean requestMoreClicked = false;
		int currentPage = 0;
		int totalPageCount = 0;
		ArrayList<Comment> comments = new ArrayList<Comment>(); 
		
		// A non-null list means the view is being recreated. Its paging state and the comments
		// parked on the content carry over to the new list.
		if(commentList != null) {
			comments = content.getComments();
			initialCommentRequest = commentList.getInitialCommentRequest();
			requestMoreClicked = commentList.getRequestMoreClicked();
			currentPage = commentList.getCurrentPage();
			totalPageCount = commentList.getTotalPageCount();
		}
		
		// Set up comment list view
		commentList = (CommentListView) v.findViewById(R.id.comments_list);
		
		/* Add Header to list. */
		commentList.addHeaderView(headerView);
		setupCommentList(commentList);		
		
		/* Add the Comment Footer. */
		commentFooter = inflater.inflate(R.layout.row_comment_footer, 
				null, false);
		// The footer is only added for an active member. Otherwise both add-comment buttons are
		// hidden below.
		if(member != null && member.isActive()) {
			commentList.addFooterView(commentFooter);
		}
		
		commentList.setComments(comments);
		commentList.setProgressView(progressView);
				
		commentList.setInitialCommentRequest(initialCommentRequest);
		commentList.setRequestMoreClicked(requestMoreClicked);
		commentList.setCurrentPage(currentPage);
		commentList.setTotalPageCount(totalPageCount);
		commentList.setContentType(type);
		commentList.setContentAssignmentId(contentId);
		commentList.bindPerson(member);
		
		// Add Comment button
		addCommentButtonWrapper = v.findViewById(R.id.add_comment_button_wrapper);
		View addCommentButton = addCommentButtonWrapper.findViewById(R.id.add_comment_button);
		addCommentButton.setOnClickListener(new BaseDetailFragment$7(this));
		
		// Add Comments footer.
		addCommentButtonFooter = commentFooter.findViewById(R.id.add_comment_button_footer);
		if(member != null && member.isActive()) {
			addCommentButtonFooter.setOnClickListener(new BaseDetailFragment$8(this));
		} else {
			addCommentButtonWrapper.setVisibility(View.GONE);
			addCommentButtonFooter.setVisibility(View.GONE);
		}
			
		addCommentSpacer = v.findViewById(R.id.add_comment_spacer);
		
		commentList.setOnScrollListener(new BaseDetailFragment$9(this));
		
		return v;
	}
	
	/**
	 * Set up the comment list view for this detail fragment.
	 * @param commentList The comment list to set up.
	 */
	protected abstract void setupCommentList(CommentListView commentList);
	
	/**
	 * Display the content.
	 */	
	protected final void setContentVisible(boolean visible) {
		// Does nothing before createView has set the wrapper.
		if(contentWrapper != null) {
			if(visible) {
				contentWrapper.setVisibility(View.VISIBLE);
			} else {
				contentWrapper.setVisibility(View.GONE);
			}
		}		
	}
	
	/**
	 * Show the progress or the view.
	 * @param progressVisible
	 */
	public final void setProgressVisible(boolean progressVisible) {
		if(progressView == null) {
			Logger.getInstance().debug(tag,
					"Progress spinner not assigned");
		} else {
			if(progressVisible) {
				progressView.setVisibility(View.VISIBLE);			
			} else {
				progressView.setVisibility(View.GONE);			
			}
		}
	}
	
	/**
	 * Open edit fragment
	 */
	protected abstract void startEdit();
	
	/**
	 * Reset the comment paging on the first resume and refresh the comment count.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(getContent() != null) {
			// Paging is reset only on the first resume after content exists, not on later returns
			// to this screen.
			if(commentList != null && firstResume) {
				firstResume = false;
				commentList.resetPaging();			
			}
			
			/* Update the comment count, since comments can be deleted or
			 * added. */
			if(getActivity() != null) {
				TextView textComments = 
						(TextView) getActivity().findViewById(R.id.comments_comment);
				
				int commentCount = getContent().getCommentCount();
				
                if (textComments != null && commentCount > 0) {
                	// getResources() throws once the fragment is detached, so the count is written
                	// only while added.
                	if(isAdded()) {			
                		textComments.setText(String.format("%s %s %s",
        					getResources().getString(R.string.comments),
        					getResources().getString(R.string.bullet), commentCount));
                	}
                }	
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
				
		if(commentList != null) {
			// Pending loads are cancelled when the screen stops. The reference is cleared, so the
			// next loadContent starts a new task.
			commentList.cancelCommentTask();
		}
		
		if(assignmentTask != null) {
			assignmentTask.cancel(true);
			assignmentTask = null;
		}
	}
}
