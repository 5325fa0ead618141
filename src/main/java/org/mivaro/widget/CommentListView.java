package org.mivaro.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.CommentAdapter;
import org.mivaro.adapter.CommentAdapter.ViewHolder;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.Comment;
import org.mivaro.content.CommentCollection;
import org.mivaro.content.ContentType;
import org.mivaro.content.Person;
import org.mivaro.content.ShareLocation;
import org.mivaro.task.AddEditCommentTask;
import org.mivaro.task.CallbackAsyncTask.OnCancelListener;
import org.mivaro.task.CallbackAsyncTask.OnErrorListener;
import org.mivaro.task.CallbackAsyncTask.OnTaskCompleteListener;
import org.mivaro.task.CommentTask;
import org.mivaro.task.DeleteCommentTask;
import org.mivaro.task.FlagCommentTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

/**
 * Pages the comments of one content item into a list with a header row. The header holds the count
 * text and a "view more" button. Multi-choice mode only lets the user select comments of one kind
 * at a time: all their own, or all by others.
 */
public class CommentListView extends ListView {
	public static final String LOG_TAG = CommentListView.class.getSimpleName();

	CommentAdapter adapter;
	CommentTask commentTask;
	ContentType contentType;
	Long contentAssignmentId;
	OnCommentErrorListener errorListener;
	private CommentListView$OnCommentsLoadedListener commentsLoadedListener;
	/**
	 * Held weakly so this view does not keep the progress bar alive; setProgressVisible does
	 * nothing once it is gone.
	 */
	private WeakReference<View> progressView;
	private View headerView;
	Menu menu;

	//default request parameters
	int currentPage = 0;
	int totalPageCount = 0;
	int itemsPerPage = 0;
	int totalCount = 0;

	/**
	 * While true, a response keeps at most five comments as a header preview. refreshCommentList
	 * clears it, including the call from bindPerson when comments already exist.
	 */
	boolean initialCommentRequest = true;
	public boolean choiceModeLocked = false;
	boolean requestMoreClicked = false;

	ActionMode actionMode;

	//our actual collection of comments
	ArrayList<Comment> comments = new ArrayList<Comment>();

	/**
	 * Set by the first item checked in an action mode; items of the other kind are then refused
	 * until the mode ends.
	 */
	SelectionState selectionState = SelectionState.NONE;

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public CommentListView(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		adapter = new CommentAdapter(comments, context);
		// Inflated without a parent because bindPerson attaches it with addHeaderView.
		headerView = LayoutInflater.from(context).inflate(R.layout.row_comment_header, null, false);
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	private void setProgressVisible(boolean progressVisible) {
		if (progressView != null) {
			View progressBar = progressView.get();
			if (progressBar != null) {
				if (progressVisible) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Text is three space-joined parts ending in totalCount; a count of zero or below clears the
	 * text.
	 */
	final void updateCommentCountText() {
		TextView tv = (TextView) headerView.findViewById(R.id.comments_comment);
		if (totalCount > 0) {
			tv.setText(String.format("%s %s %s", getResources().getString(R.string.comments), getResources().getString(R.string.bullet), totalCount));
		} else {
			tv.setText("");
		}
	}

	public final void cancelCommentTask() {
		if (commentTask != null) {
			commentTask.cancel(true);
			commentTask = null;
		}
	}

	/**
	 * notFirstItem is the adapter count taken before the new comments were added. For example, 6
	 * rows before and 26 after selects position 20.
	 */
	public final void refreshCommentList(int notFirstItem) {

		Collections.sort(this.comments, Comment.OLDEST_FIRST);

		// Comments are kept oldest first, so older pages land above what is already shown.
		if (headerView != null) {
			//show our header
			headerView.setVisibility(View.VISIBLE);

			//view more button
			if ((initialCommentRequest && totalCount > 5) || (totalPageCount > 1 && currentPage < totalPageCount)) {
				// Shown while the first preview is being applied and more than five comments
				// exist, or while later pages remain.
				headerView.findViewById(R.id.request_comments_wrapper).setVisibility(View.VISIBLE);
			}
			//if we don't need a view more button
			else {
				headerView.findViewById(R.id.request_comments_wrapper).setVisibility(View.GONE);
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		//if this isn't the first comment request - scroll down to the next page of items
		if (!initialCommentRequest) {
			// getAdapter() includes the header row when one was added, so counts here include it.
			setSelection(getAdapter().getCount() - notFirstItem);
		}

		//reset our state
		initialCommentRequest = false;

		//let someone know we finished loading comments
		if (commentsLoadedListener != null) {
			commentsLoadedListener.onCommentsLoaded();
		}


	}

	/**
	 * Does nothing without a content type and id, or when CommentTask rejects its arguments. In
	 * both cases the progress view is left as it was.
	 */
	public final void requestComments(int requestedPage, int pageSize) {
		//if we don't have specific content information then we can't request comments
		if (contentType == null || contentAssignmentId == null) {
			Logger.getInstance().debug(LOG_TAG, "No content information needed to request comments");
			return;
		}

		// Only the newest request may update paging and the list.
		if (commentTask != null) {
			commentTask.cancel(true);
		}

		ShareLocation instance = BaseApplication.getCurrentShareLocation();
		try {
			commentTask = new CommentTask(BaseApplication.getCurrentAccount(), instance, contentType, contentAssignmentId, requestedPage, pageSize);
		} catch (IllegalArgumentException e) {
			return;
		}

		commentTask.setOnTaskCompletableListener(new OnTaskCompleteListener<CommentCollection>() {
			@Override
			public final void onTaskComplete(CommentCollection result) {
				// Clearing the task lets the "view more" click start the next request.
				commentTask = null;

				setProgressVisible(false);

				if (result != null) {
					//ensure we get the data points from the response
					currentPage = result.getCurrentPage();
					totalPageCount = result.getTotalPageCount();
					itemsPerPage = result.getItemsPerPage();
					totalCount = result.getTotalCount();

					//we need to track this so we can focus the list on the next page
					int lastViewItem = getAdapter().getCount();

					//number of comments added for the first page preview
					int cnt = 0;

					for (Comment comment : result.getItems()) {
						if (comment != null) {

							//if this is the first page of comments, lets limit the preview in the header
							if (initialCommentRequest && cnt < 5) {
								//replace a comment we already have or append the new one
								if (comments.contains(comment)) {
									comments.set(comments.indexOf(comment), comment);
								} else {
									comments.add(comment);
								}
								cnt++;
							}

							//we're requesting all items from all pages when we're not making a first page request
							else if (!initialCommentRequest) {
								if (comments.contains(comment)) {
									comments.set(comments.indexOf(comment), comment);
								} else {
									comments.add(comment);
								}
							}

						}
					}

					refreshCommentList(lastViewItem);
				}

			}
		});

		commentTask.setOnErrorListener(new OnErrorListener<CommentCollection>() {
			@Override
			public final void onError(CommentCollection result, Exception ex) {
				commentTask = null;

				setProgressVisible(false);

				// The toast is shown only when no error listener is registered and the current
				// member is active.
				boolean handled = false;

				//check if we have a handler
				if (errorListener != null) {
					handled = true;
				}

				//if we didn't handle it, then we'll simply show the user a toast message
				Account currentAccount = BaseApplication.getCurrentAccount();
				if (currentAccount != null && currentAccount.getMember() != null && currentAccount.getMember().isActive()) {
					//make sure our resources are good before we show a toast message
					if (getResources() != null && !handled) {
						Toast.makeText(BaseApplication.getAppContext(), getResources().getString(R.string.comment_retrieval_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		commentTask.setOnCancelListener(new OnCancelListener() {
			@Override
			public final void onCancel() {
				commentTask = null;

				setProgressVisible(false);
			}
		});

		// Shown only after every early return above, so a request that never starts leaves no
		// spinner running.
		setProgressVisible(true);

		commentTask.execute(BaseApplication.getServer());
	}

	public final void bindPerson(Person person) {
		//prevent a null person (logged off)
		if (person != null && person.isActive()) {
			// The header is attached before setAdapter below, which older ListView versions
			// require for header views.
			addHeaderView(headerView);
		}

		// The click listener is set even when the header was not attached.
		headerView.findViewById(R.id.request_comments_wrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//lets close the comment menu if we click load more comments
				finishActionMode();

				//on the first click start paging from the beginning
				if (!requestMoreClicked) {
					requestMoreClicked = true;
					currentPage = 0;
				}


				// A page is requested only if it exists and no request is running. With
				// currentPage 2 of 3, page 3 is requested; at 3 of 3 nothing happens.
				if (currentPage + 1 <= totalPageCount && commentTask == null) {
					//20 comments per page
					int amount = 20;

					//request the very next comment page
					requestComments((int) (currentPage + 1), amount);
				}
			}
		});

		this.setAdapter(adapter);

		//show the comments we already have
		if (comments.size() > 0) {
			//force a refresh
			refreshCommentList(comments.size());
		}

		updateCommentCountText();

		//action bar support
		if (!choiceModeLocked) {
			setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			setMultiChoiceModeListener(multiChoiceListener);
		}
	}

	/**
	 * Does not touch initialCommentRequest, so whether the reply is trimmed to five depends on the
	 * current state.
	 */
	public final void resetPaging() {

		this.currentPage = 0;
		this.totalPageCount = 0;

		//request in the first page
		requestComments((int) 1, 20);
	}

	/**
	 * The ids come from the adapter's checked set at the moment of the call.
	 */
	private void flagComments(String reason) {
		//start spinner
		setProgressVisible(true);

		FlagCommentTask flagCommentTask = new FlagCommentTask(BaseApplication.getCurrentShareLocation(), contentType, contentAssignmentId, adapter.getCheckedComments().toArray(new Long[0]), reason);
		// Even on error, result lists the ids to drop locally, so a partly applied flag still
		// updates the list. The action mode stays open here.
		flagCommentTask.setOnErrorListener(new OnErrorListener<List<Long>>() {
			@Override
			public final void onError(List<Long> result, Exception ex) {
				//stop spinner
				setProgressVisible(false);

				Toast.makeText(getContext(), R.string.unable_to_flag_all_comments, Toast.LENGTH_SHORT).show();
				//remove our comments
				List<Comment> toDelete = new ArrayList<Comment>();
				for (Comment comment : comments) {
					if (result.contains(comment.getId())) {
						toDelete.add(comment);
					}
				}
				comments.removeAll(toDelete);
				// Kept in step with removed rows so the header count stays right without a reload.
				totalCount -= toDelete.size();
				adapter.notifyDataSetChanged();

				//update the comment count
				updateCommentCountText();


				// Mirrors the removal in the account's stream. Any exception, such as a missing
				// account or assignment, is swallowed so the local update stands.
				try {
					//update our global count
					Assignment assignment = BaseApplication.getCurrentAccount().getStream().findAssignment(contentType, contentAssignmentId);
					assignment.getComments().removeAll(toDelete);
					assignment.incrementCommentCount((-1) * toDelete.size());
				} catch (Exception e) {
					//failures here are ignored
				}
			}
		});

		flagCommentTask.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel() {
				//stop spinner
				setProgressVisible(false);
			}
		});

		flagCommentTask.setOnTaskCompletableListener(new OnTaskCompleteListener<List<Long>>() {
			@Override
			public final void onTaskComplete(List<Long> result) {
				//stop spinner
				setProgressVisible(false);

				//close the action mode since these comments are handled
				finishActionMode();

				//remove our comments
				List<Comment> toDelete = new ArrayList<Comment>();
				for (Comment comment : comments) {
					if (result.contains(comment.getId())) {
						toDelete.add(comment);
					}
				}
				comments.removeAll(toDelete);
				totalCount -= toDelete.size();
				adapter.notifyDataSetChanged();

				//update the comment count
				updateCommentCountText();


				try {
					//update our global count
					Assignment assignment = BaseApplication.getCurrentAccount().getStream().findAssignment(contentType, contentAssignmentId);
					assignment.getComments().removeAll(toDelete);
					assignment.incrementCommentCount((-1) * toDelete.size());
				} catch (Exception e) {
					//failures here are ignored
				}
			}
		});

		flagCommentTask.execute();
	}

	private AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

			//shared variables
			List<Long> commentIds;
			Comment comment = null;
			Long commentId;
			AlertDialog.Builder builder;

			switch (item.getItemId()) {
				case R.id.action_flag:
					// The dialog needs an Activity's FragmentManager; otherwise the mode just
					// closes.
					if (getContext() instanceof Activity) {
						FragmentManager fm = ((Activity) getContext()).getFragmentManager();
						FlagCommentDialog flagCommentDialog = new FlagCommentDialog(CommentListView.this);
						flagCommentDialog.show(fm, flagCommentDialog.getTag());
					} else {
						mode.finish();
					}
					return true;
				case R.id.action_edit:
					commentIds = adapter.getCheckedComments();
					// Edit works only with exactly one checked comment.
					if (commentIds.size() == 1) {
						commentId = commentIds.get(0);

						for (Comment c : comments) {
							if (c.getId() == commentId) {
								comment = c;
								break;
							}
						}

						//show edit dialog for single comment
						EditCommentDialog editCommentDialog = new EditCommentDialog(CommentListView.this, comment);
						editCommentDialog.show(((Activity) getContext()).getFragmentManager(), editCommentDialog.getTag());

						//finish action mode
						finishActionMode();
					}

					return false;
				case R.id.action_delete:
					if (CommentListView.this.getContext() != null) {
						builder = new AlertDialog.Builder(CommentListView.this.getContext());
						// Captured for the plural message; the ids sent are read again when Yes is
						// pressed.
						final int checkedItemCount = getCheckedItemCount();
						builder.setMessage(getResources().getQuantityString(R.plurals.confirmCommentDeletion, checkedItemCount, checkedItemCount));
						builder.setPositiveButton(R.string.yes_title_case, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								//start spinner
								setProgressVisible(true);

								DeleteCommentTask deleteCommentTask = new DeleteCommentTask(BaseApplication.getCurrentShareLocation(), contentType, contentAssignmentId, adapter.getCheckedComments().toArray(new Long[0]));
								deleteCommentTask.setOnErrorListener(new OnErrorListener<List<Long>>() {
									@Override
									public final void onError(List<Long> result, Exception ex) {
										//stop spinner
										setProgressVisible(false);

										Toast.makeText(getContext(), R.string.unable_to_delete_all_comments, Toast.LENGTH_SHORT).show();
										//remove our comments
										List<Comment> toDelete = new ArrayList<Comment>();
										for (Comment comment : comments) {
											if (result.contains(comment.getId())) {
												toDelete.add(comment);
											}
										}
										comments.removeAll(toDelete);
										totalCount -= toDelete.size();
										adapter.notifyDataSetChanged();

										//update the comment count
										updateCommentCountText();


										try {
											//update our global count
											Assignment assignment = BaseApplication.getCurrentAccount().getStream().findAssignment(contentType, contentAssignmentId);
											assignment.getComments().removeAll(toDelete);
											assignment.incrementCommentCount((-1) * toDelete.size());
										} catch (Exception e) {
											//failures here are ignored
										}
									}
								});

								deleteCommentTask.setOnCancelListener(new OnCancelListener() {
									@Override
									public void onCancel() {
										//stop spinner
										setProgressVisible(false);
									}
								});


								deleteCommentTask.setOnTaskCompletableListener(new OnTaskCompleteListener<List<Long>>() {
									@Override
									public final void onTaskComplete(List<Long> result) {
										//stop spinner
										setProgressVisible(false);

										//close the action mode since we've deleted these comments
										finishActionMode();

										//remove our comments
										List<Comment> toDelete = new ArrayList<Comment>();
										for (Comment comment : comments) {
											if (result.contains(comment.getId())) {
												toDelete.add(comment);
											}
										}
										comments.removeAll(toDelete);
										totalCount -= toDelete.size();
										adapter.notifyDataSetChanged();

										//update the comment count
										updateCommentCountText();


										try {
											//update our global count
											Assignment assignment = BaseApplication.getCurrentAccount().getStream().findAssignment(contentType, contentAssignmentId);
											assignment.getComments().removeAll(toDelete);
											assignment.incrementCommentCount((-1) * toDelete.size());
										} catch (Exception e) {
											//failures here are ignored
										}
									}
								});


								deleteCommentTask.execute();
							}
						});
						// No only dismisses the dialog; the selection stays.
						builder.setNegativeButton(R.string.no_title_case, null);

						builder.show();
					}
					return false;
				default:
					break;
			}
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu m) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.comments, m);
			// Stored so finishActionMode and onItemCheckedStateChanged can reach the mode and its
			// menu.
			actionMode = mode;
			menu = m;
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode arg0) {
			// Resetting lets the next selection start with either kind of comment.
			actionMode = null;
			selectionState = SelectionState.NONE;
			if (getCheckedItemCount() > 0) {
				adapter.checkedCommentIds.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode arg0, int position, long id, boolean isChecked) {
			View v;

			//get the position
			int firstVisiblePosition = getFirstVisiblePosition();
			int lastVisiblePosition = firstVisiblePosition + getChildCount() - 1;

			//if this was a click for something that is either offscreen right now, or isn't retrieved
			if (adapter == null || (position >= firstVisiblePosition && position <= lastVisiblePosition)) {
				v = getChildAt(position - firstVisiblePosition);
			} else {
				v = adapter.getView(position - getHeaderViewsCount(), null, CommentListView.this);
			}

			if (v != null && v.getTag() != null) {
				ViewHolder holder = (ViewHolder) v.getTag();
				final Comment comment = holder.getComment();
				final View view = v;

				boolean ownComment = false;

				//determine our current person
				if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null) {
					ownComment = comment.getAuthorId() == BaseApplication.getCurrentAccount().getMember().getId();
					Logger.getInstance().debug(LOG_TAG, "Current user Id: " + BaseApplication.getCurrentAccount().getMember().getId());
				}

				//cases for sticking to one selection state
				if ((selectionState == SelectionState.OWN_COMMENTS && !ownComment) || (selectionState == SelectionState.OTHER_COMMENTS && ownComment)) {
					if (isChecked) {
						((CommentAdapter) adapter).uncheckComment(id, view);
						CommentListView.this.setItemChecked(position, false);
					}
				} else {

					int count = getCheckedItemCount();

					//set the title of our selection
					if (arg0 != null) {
						arg0.setTitle(getResources().getQuantityString(R.plurals.numberOfCommentsSelected, count, count));
					}


					//if the currently logged in user authored a selected item
					if (ownComment) {
						// Own comments can be deleted, and edited only when exactly one is
						// selected.
						selectionState = SelectionState.OWN_COMMENTS;

						//hide flag, show delete, show edit for a single selection
						menu.findItem(R.id.action_flag).setVisible(false);
						menu.findItem(R.id.action_delete).setVisible(true);
						if (getCheckedItemCount() == 1) {
							menu.findItem(R.id.action_edit).setVisible(true);
						} else {
							menu.findItem(R.id.action_edit).setVisible(false);
						}
					} else {
						selectionState = SelectionState.OTHER_COMMENTS;

						//show flag, hide delete and edit menu items
						menu.findItem(R.id.action_flag).setVisible(true);
						menu.findItem(R.id.action_delete).setVisible(false);
						menu.findItem(R.id.action_edit).setVisible(false);
					}


					//animate the selection circle-flip
					final ImageView checkedAvatar;
					final ImageView follower;
					if (isChecked) {
						checkedAvatar = holder.getAvatarChecked();
						follower = holder.getAvatar();
					} else {
						checkedAvatar = holder.getAvatar();
						follower = holder.getAvatarChecked();
					}

					//null checks
					if (comment != null && checkedAvatar != null && follower != null) {


						// Skipped when the target face already shows, so a repeated state change
						// does not flip twice.
						if (follower.getVisibility() == View.VISIBLE || checkedAvatar.getVisibility() == View.INVISIBLE) {
							//create our animation
							AnimatorSet animatorSetLeft = new AnimatorSet();
							animatorSetLeft.setDuration(150);//total 300
							animatorSetLeft.setInterpolator(new AccelerateInterpolator());

							ObjectAnimator rotateLeft = ObjectAnimator.ofFloat(follower, View.ROTATION_Y, 0.0f, 90.0f);
							animatorSetLeft.play(rotateLeft);

							animatorSetLeft.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									//flip the view
									checkedAvatar.setVisibility(View.VISIBLE);
									follower.setVisibility(View.INVISIBLE);
								}
							});

							AnimatorSet animatorSetRight = new AnimatorSet();
							animatorSetRight.setDuration(150);//total 300
							animatorSetRight.setStartDelay(150);
							animatorSetRight.setInterpolator(new DecelerateInterpolator());

							ObjectAnimator rotateRight = ObjectAnimator.ofFloat(checkedAvatar, View.ROTATION_Y, 270.0f, 360.0f);
							animatorSetRight.play(rotateRight);

							//combine animations
							AnimatorSet animatorSetFinal = new AnimatorSet();
							animatorSetFinal.play(animatorSetLeft);
							animatorSetFinal.play(animatorSetRight);

							animatorSetFinal.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationStart(Animator animation) {
									super.onAnimationStart(animation);

									//disable clicks while animating
									checkedAvatar.setClickable(false);
									follower.setClickable(false);
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);

									//enable clicks again
									checkedAvatar.setClickable(true);
									follower.setClickable(true);

									//mark the comment as checked or unchecked
									if (isChecked) {
										//check logic
										long commentId = comment.getId();
										if (!adapter.checkedCommentIds.contains(commentId)) {
											adapter.checkedCommentIds.add(commentId);
										}
										view.setBackgroundColor(adapter.context.getResources().getColor(R.color.list_selector_background_selected));
									} else {
										//uncheck logic
										((CommentAdapter) adapter).uncheckComment(comment.getId(), view);
									}
								}
							});


							//start the combined animation
							animatorSetFinal.start();
						}
					}

				}
			}

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu m) {
			// Returning false reports that the menu was not changed here.
			mode.setTitle(getResources().getQuantityString(R.plurals.numberOfCommentsSelected, 1, 1));
			return false;
		}
	};

	/**
	 * Closing the mode runs onDestroyActionMode, which clears the checked ids.
	 */
	public final void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	public int getCommentCount() {
		return comments.size();
	}

	/**
	 * Returns the live list the adapter draws from; changes need notifyDataSetChanged.
	 */
	public ArrayList<Comment> getComments() {
		return comments;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public boolean getInitialCommentRequest() {
		return initialCommentRequest;
	}

	public boolean getRequestMoreClicked() {
		return requestMoreClicked;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	/**
	 * Copies into the existing list because the adapter holds that same instance.
	 */
	public void setComments(List<Comment> comments) {
		this.comments.clear();
		this.comments.addAll(comments);
		adapter.notifyDataSetChanged();
	}

	public void setContentAssignmentId(long contentAssignmentId) {
		this.contentAssignmentId = contentAssignmentId;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setInitialCommentRequest(boolean initial) {
		this.initialCommentRequest = initial;
	}

	public void setOnCommentErrorListener(OnCommentErrorListener listener) {
		errorListener = listener;
	}

	public void setOnCommentsLoadedListener(CommentListView$OnCommentsLoadedListener commentsLoadedListener) {
		this.commentsLoadedListener = commentsLoadedListener;
	}

	public void setProgressView(View progressBar) {
		progressView = new WeakReference<View>(progressBar);
	}

	public void setRequestMoreClicked(boolean requestMoreClicked) {
		this.requestMoreClicked = requestMoreClicked;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	/**
	 * Which kind of comments the current action mode has selected.
	 */
	enum SelectionState {
		NONE, OWN_COMMENTS, OTHER_COMMENTS
	}

	/**
	 * Registered to take over comment load errors: while one is set, no error toast is shown.
	 */
	public interface OnCommentErrorListener {
	}

	/**
	 * Asks for the new text of one of the member's own comments and saves it with
	 * AddEditCommentTask. The saved comment replaces the old one in the list.
	 */
	public static class EditCommentDialog extends DialogFragment {
		private final CommentListView listView;
		private final Comment comment;

		public EditCommentDialog(CommentListView listView, Comment comment) {
			this.listView = listView;
			this.comment = comment;
		}

		/**
		 * Used by the framework when it recreates the activity. The list and comment are gone, so
		 * the restored dialog closes.
		 */
		public EditCommentDialog() {
			this(null, null);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (listView == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_comment, null);
			final EditText commentText = (EditText) contentView.findViewById(R.id.edit_comment);
			commentText.setText(comment.getComment());

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.edit_comment);
			builder.setView(contentView);
			builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = commentText.getText().toString().trim();
					if (text.isEmpty()) {
						Toast.makeText(BaseApplication.getAppContext(), R.string.comment_add_no_text_error, Toast.LENGTH_SHORT).show();
						return;
					}
					save(text);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			return builder.create();
		}

		/**
		 * The task reports back to the list view only, so it finishes even once this dialog is
		 * gone.
		 */
		private void save(String text) {
			listView.setProgressVisible(true);

			AddEditCommentTask task = new AddEditCommentTask(BaseApplication.getCurrentShareLocation(),
					listView.contentType, listView.contentAssignmentId, text, comment.getId());
			task.setOnTaskCompletableListener(new OnTaskCompleteListener<Comment>() {
				@Override
				public void onTaskComplete(Comment result) {
					listView.setProgressVisible(false);
					Toast.makeText(BaseApplication.getAppContext(), R.string.comment_updated, Toast.LENGTH_SHORT).show();

					int index = listView.comments.indexOf(result);
					if (index >= 0) {
						listView.comments.set(index, result);
					}
					listView.adapter.notifyDataSetChanged();

					// Mirrors the edit in the account's stream; failures here are ignored.
					try {
						Assignment assignment = BaseApplication.getCurrentAccount().getStream().findAssignment(listView.contentType, listView.contentAssignmentId);
						index = assignment.comments.indexOf(result);
						if (index >= 0) {
							assignment.comments.set(index, result);
						}
					} catch (Exception e) {
						//failures here are ignored
					}
				}
			});
			task.setOnErrorListener(new OnErrorListener<Comment>() {
				@Override
				public void onError(Comment result, Exception ex) {
					listView.setProgressVisible(false);
					Toast.makeText(BaseApplication.getAppContext(), R.string.server_could_not_be_reached, Toast.LENGTH_SHORT).show();
				}
			});
			task.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel() {
					listView.setProgressVisible(false);
				}
			});
			task.execute();
		}
	}

	/**
	 * Asks why the selected comments are flagged, then flags them with that reason.
	 */
	public static class FlagCommentDialog extends DialogFragment {
		private final CommentListView listView;

		public FlagCommentDialog(CommentListView listView) {
			this.listView = listView;
		}

		/**
		 * Used by the framework when it recreates the activity. The list and its selection are
		 * gone, so the restored dialog closes.
		 */
		public FlagCommentDialog() {
			this(null);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (listView == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_flag_comment, null);
			final EditText reasonText = (EditText) contentView.findViewById(R.id.flag_reason);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.flag_comment);
			builder.setView(contentView);
			builder.setPositiveButton(R.string.confirm_flag, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listView.flagComments(reasonText.getText().toString());
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			return builder.create();
		}
	}
}
