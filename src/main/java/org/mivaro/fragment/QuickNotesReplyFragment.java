/*
 * Shows a conversation thread of quick notes with one member and lets the user reply to it. Pages
 * of the thread are loaded through QuickNotesTask, either on request (loadPage) or once a minute
 * by refreshHandler while the fragment is resumed. Each page is merged into the shared notes list,
 * which the adapter displays and which is kept sorted with QuickNote.NEWEST_FIRST. A reply is
 * posted with CreateQuickNotesTask, shown locally at once, and then page 1 is reloaded. The
 * lifecycle callbacks start the first load and the refresh cycle, and cancel pending work when the
 * fragment pauses or stops.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.QuickNotesReplyAdapter;
import org.mivaro.content.Person;
import org.mivaro.content.QuickNote;
import org.mivaro.content.QuickNotesCollection;
import org.mivaro.task.CallbackAsyncTask.OnCancelListener;
import org.mivaro.task.CallbackAsyncTask.OnErrorListener;
import org.mivaro.task.CallbackAsyncTask.OnTaskCompleteListener;
import org.mivaro.task.CreateQuickNotesTask;
import org.mivaro.task.QuickNotesTask;
import org.mivaro.utils.BaseApplication;

public class QuickNotesReplyFragment extends Fragment {
    public static final String TAG = QuickNotesReplyFragment.class.getSimpleName();

	/**
	 * Bundle key under which newInstance stores the member id that onCreate reads back.
	 */
	private static String MEMBER_ID_KEY = "key_member_id";
	
	private ImageButton sendButton;
	/**
	 * The list is replaced by the full-screen progress overlay only while no page has loaded yet.
	 */
	ListView replyListView;
	private View progressWrapper, progressHorizontalWrapper;
	// Periodically refreshes the first page of the thread while the fragment is resumed
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message inputMessage) {
			// A message that arrives after the fragment has paused does nothing, and it schedules
			// no further refresh, so the cycle stops until onResume starts it again.
			if (isResumed()) {
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				// Without a signed-in member nothing is loaded and nothing is rescheduled, which
				// ends the refresh cycle.
				if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null) {
					// Only page 1 is refetched, and the result goes through the same merge as
					// loadPage, without progress UI, toasts or the loaded flag.
					loadTask = new QuickNotesTask(BaseApplication.getCurrentAccount(), "thread", 1, BaseApplication.getCurrentAccount().getMember().getId(), memberId);
					loadTask.setOnTaskCompletableListener(new OnTaskCompleteListener() {
						@Override
						public void onTaskComplete(Object result) {
							QuickNotesCollection items = (QuickNotesCollection)result;
							loadTask = null;
							currentPage = items.getCurrentPage();
							totalPageCount = items.getTotalPageCount();
							itemsPerPage = items.getItemsPerPage();
							totalCount = items.getTotalCount();
							
							int preCount = adapter.getCount();
							long previousNewestQuickNoteDate = -1;
							if(preCount > 0){
								previousNewestQuickNoteDate = notes.get(0).getReplyDate();
							}
							for (QuickNote note : items.getItems()) {
								int match = notes.indexOf(note);
								if (match == -1) {
									notes.add(note);
								} else {
									notes.set(match, note);
								}
							}
							Collections.sort(notes, QuickNote.NEWEST_FIRST);
							
							adapter.notifyDataSetChanged();
							
							if(notes.size() > 0){
								long newestBlogDate = notes.get(0).getReplyDate();
								if(newestBlogDate > previousNewestQuickNoteDate){
									final int selectedIndex = adapter.getCount() - 1;
									replyListView.post(new Runnable() {
										@Override
										public void run() {
											replyListView.setSelection(selectedIndex);
										}
									});
									isAtBottom = false;
								} else {
									int selectedIndex = adapter.getCount() - preCount;
									if(selectedIndex != 0){
										replyListView.setSelection(selectedIndex);
									}
									isAtBottom = true;
								}
							}
							// The next refresh is queued only after this one finishes, errors or
							// is cancelled, so no two refreshes overlap.
							refreshHandler.sendEmptyMessageDelayed(127, 1000*60);
						}
					});
					loadTask.setOnErrorListener(new OnErrorListener() {
						@Override
						public void onError(Object result, Exception e) {
							loadTask = null;
							refreshHandler.sendEmptyMessageDelayed(127, 1000*60);
						}
					});
					loadTask.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel() {
							loadTask = null;
							refreshHandler.sendEmptyMessageDelayed(127, 1000*60);
						}
					});
					loadTask.execute(BaseApplication.getServer());
				}
			}
		}
	};

	/**
	 * Set only when a load succeeds, so a failed or cancelled first load is retried on the next
	 * onResume.
	 */
	boolean loaded;
	EditText editText;
	QuickNotesReplyAdapter adapter;

	/**
	 * Non-null while a page load runs. The scroll listener checks it so that it does not start a
	 * second load.
	 */
	QuickNotesTask loadTask;
	CreateQuickNotesTask sendTask;
	/**
	 * Id of the other member, passed as the last argument of every QuickNotesTask request next to
	 * the current member's id.
	 */
	long memberId;
	boolean isAtBottom = false;
	/**
	 * Copied from the last server response. currentPage stays 0 until the first page arrives,
	 * which setProgressVisible uses to decide whether to hide the list.
	 */
	int currentPage = 0, totalPageCount = 0, itemsPerPage = 0, totalCount = 0;
	/**
	 * Backing list shared with the adapter. After each merge and sort, index 0 is taken as the
	 * newest note.
	 */
	ArrayList<QuickNote> notes = new ArrayList<>();

	public static QuickNotesReplyFragment newInstance(long memberId) {
		Bundle args = new Bundle();
		args.putLong(MEMBER_ID_KEY, memberId);

		QuickNotesReplyFragment fragment = new QuickNotesReplyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fetches one page and merges it into notes: a note equal to one already present (by indexOf)
	 * replaces it, and any other note is appended. blocking selects the full-screen overlay or the
	 * thin horizontal progress bar.
	 */
	private void loadPage(final int pageToLoad, final boolean blocking) {
		// Only one load runs at a time. A newer request cancels the older one, whose cancel
		// listener then clears loadTask.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
        if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null) {
            loadTask = new QuickNotesTask(
                    BaseApplication.getCurrentAccount(),
                    "thread",
                    pageToLoad,
                    BaseApplication.getCurrentAccount().getMember().getId(),
                    memberId);
            loadTask.setOnTaskCompletableListener(new OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(Object result) {
                    QuickNotesCollection items = (QuickNotesCollection)result;
                    loadTask = null;
                    setProgressVisible(false, blocking);
                    currentPage = items.getCurrentPage();
                    totalPageCount = items.getTotalPageCount();
                    itemsPerPage = items.getItemsPerPage();
                    totalCount = items.getTotalCount();

                    int preCount = adapter.getCount();
                    // -1 when the list was empty, so any loaded note counts as newer and the list
                    // jumps to the end.
                    long previousNewestQuickNoteDate = -1;
                    if (preCount > 0) {
                        previousNewestQuickNoteDate = notes.get(0).getReplyDate();
                    }
                    for (QuickNote note : items.getItems()) {
                        int match = notes.indexOf(note);
                        if (match == -1) {
                            notes.add(note);
                        } else {
                            notes.set(match, note);
                        }
                    }
                    Collections.sort(notes, QuickNote.NEWEST_FIRST);

                    adapter.notifyDataSetChanged();

                    if (notes.size() > 0) {
                        long newestBlogDate = notes.get(0).getReplyDate();
                        // New newest note: select the last row once the list has laid out the new
                        // data. Otherwise only older notes were added, and selecting count -
                        // preCount keeps the user's place; for example, 20 rows growing to 40
                        // selects row 20.
                        if (newestBlogDate > previousNewestQuickNoteDate) {
                            final int selectedIndex = adapter.getCount() - 1;
                            replyListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    replyListView.setSelection(selectedIndex);
                                }
                            });
                            isAtBottom = false;
                        } else {
                            int selectedIndex = adapter.getCount() - preCount;
                            if (selectedIndex != 0) {
                                replyListView.setSelection(selectedIndex);
                            }
                            isAtBottom = true;
                        }
                    }
                    loaded = true;
                }
            });
            loadTask.setOnErrorListener(new OnErrorListener() {
                @Override
                public void onError(Object result, Exception e) {
                    loadTask = null;
                    setProgressVisible(false, blocking);
                    Toast.makeText(
                            BaseApplication.getAppContext(),
                            getString(R.string.error_loading_quick_notes),
                            Toast.LENGTH_LONG).show();
                }
            });
            loadTask.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    loadTask = null;
                    setProgressVisible(false, blocking);
                }
            });
            loadTask.execute(BaseApplication.getServer());
            // Runs after execute, so a load that completes synchronously would leave the progress
            // shown.
            setProgressVisible(true, blocking);
        }
	}

	private void setProgressVisible(boolean visible, boolean blocking) {
		// The blocking overlay consumes every touch while visible (onTouch returns true) and lets
		// touches through again when hidden.
		if(blocking){
			if (visible) {
				if(currentPage == 0){
					replyListView.setVisibility(View.GONE);
				}
				progressWrapper.setVisibility(View.VISIBLE);
				progressWrapper.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else {
				if(currentPage == 0){
					replyListView.setVisibility(View.VISIBLE);
				}
				progressWrapper.setVisibility(View.GONE);
				progressWrapper.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
		} else {
			if (visible) {
				progressHorizontalWrapper.setVisibility(View.VISIBLE);
			} else {
				progressHorizontalWrapper.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments memberId stays 0.
		if (args != null) {
			memberId = args.getLong(MEMBER_ID_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quick_notes_reply, container, false);

		progressWrapper = view.findViewById(R.id.progress_wrapper);
		progressHorizontalWrapper = view.findViewById(R.id.progress_horizontal_wrapper);

		replyListView = (ListView) view.findViewById(R.id.reply_list_view);
		// The adapter is given the same notes list that loads mutate, so notifyDataSetChanged
		// alone refreshes the view.
		adapter = new QuickNotesReplyAdapter(notes, BaseApplication.getAppContext());
		replyListView.setAdapter(adapter);
		replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// canScrollVertically(-1) is false at the top of the list. For example, with
				// currentPage 2 and totalPageCount 3, page 3 loads; at page 3 nothing more is
				// requested.
				if (!replyListView.canScrollVertically(-1)) {
					if (currentPage + 1 <= totalPageCount && loadTask == null) {
						loadPage(currentPage + 1, false);
					}
				}
			}
		});

		sendButton = (ImageButton) view.findViewById(R.id.send_button);
		editText = (EditText) view.findViewById(R.id.edit_text);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				final String text = editText.getText().toString().trim();
				// The reply id and the recipient both come from the newest note, so a reply cannot
				// be sent before the thread has loaded.
				if (notes.isEmpty()) {
					Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_quick_notes), Toast.LENGTH_SHORT).show();
					return;
				}
				QuickNote qn = notes.get(0);
				long replyId = qn.getId();
				long toMemberId;
				// The recipient is the other party of the newest note: its recipient if the
				// current member sent it, otherwise its sender.
				if (qn.isThisMembers()) {
					toMemberId = qn.getRecipientChurchMemberId();
				} else {
					toMemberId = qn.getSenderChurchMemberId();
				}
				ArrayList<Long> toMemberIds = new ArrayList<Long>();
				toMemberIds.add(toMemberId);
				// The text was trimmed, so input of only whitespace is rejected here.
				if (text == null || text.isEmpty()) {
					Toast.makeText(BaseApplication.getAppContext(), getString(R.string.enter_message), Toast.LENGTH_SHORT).show();
				} else {
					if (sendTask != null) {
						sendTask.cancel(true);
					}
					sendTask = new CreateQuickNotesTask(BaseApplication.getCurrentAccount(), text, replyId, toMemberIds);
					sendTask.setOnTaskCompletableListener(new OnTaskCompleteListener() {
						@Override
						public void onTaskComplete(Object result) {
							sendTask = null;

							// Local copy built from the current member's profile, shown before the
							// server data arrives. The reload below replaces or supplements it.
							QuickNote qn = new QuickNote(text);
							qn.setSenderRead("1");
							Person m = BaseApplication.getCurrentAccount().getMember();
							qn.setSenderFirstName(m.getFirstName());
							qn.setSenderLastName(m.getLastName());
							qn.setSenderAvatar(m.getAvatarImageMedium());
							notes.add(0, qn);
							adapter.notifyDataSetChanged();
							replyListView.setSelection(adapter.getCount() - 1);

							editText.setText("");
							// The keyboard is hidden only while the fragment still has a view,
							// because the window token comes from it.
							if (getView() != null) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
							}

							// Blocking reload of page 1, which cancels any running load and picks
							// up the note as stored by the server.
							loadPage(1, true);
						}
					});
					sendTask.setOnErrorListener(new OnErrorListener() {
						@Override
						public void onError(Object result, Exception e) {
							sendTask = null;
							setProgressVisible(false, true);
							Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_sending_message), Toast.LENGTH_SHORT).show();
						}
					});
					sendTask.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel() {
							sendTask = null;
							setProgressVisible(false, true);
						}
					});
					sendTask.execute();
					// The blocking overlay stays up until the send completes. The success path
					// hides it through the loadPage it starts.
					setProgressVisible(true, true);
				}
			}
		});

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// Stops the refresh cycle. onResume restarts it.
		refreshHandler.removeMessages(127);
	}

	@Override
    public void onResume() {
		super.onResume();
		// The first load starts from an empty list, so repeated resumes before a successful load
		// do not mix in stale notes.
		if (!loaded) {
			notes.clear();
			loadPage(1, true);
		}
		// The first refresh comes 61 seconds after resuming. Later ones follow 60 seconds after
		// each refresh ends.
		refreshHandler.sendEmptyMessageDelayed(127, 1000*61);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (sendTask != null) {
			sendTask.cancel(true);
		}
	}
}
