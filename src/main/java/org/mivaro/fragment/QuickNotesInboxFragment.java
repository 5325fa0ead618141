/*
 * Shows the signed-in member's quick-note inbox as a paged list that is fetched from the server by
 * at most one QuickNotesTask at a time, held in `task`. onResume starts page 1 with a full-screen
 * progress view. After that, the scroll listener asks for the next page when the list can scroll
 * no further. Each finished page is merged into the shared `notes` list, which is then sorted
 * newest first, and the list or the empty view is shown. Tapping a note opens a reply screen and
 * marks the note read. The menu item opens an add-note screen, and onStop cancels any load still
 * running.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.QuickNotesInboxAdapter;
import org.mivaro.content.QuickNote;
import org.mivaro.content.QuickNotesCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.QuickNotesTask;
import org.mivaro.task.UpdateQuickNotesTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.TableAnalytics;

public class QuickNotesInboxFragment extends Fragment {

	QuickNotesInboxAdapter adapter;
	ListView listView;
	private View progressWrapper;
	private View horizontalProgressWrapper;
	private View inboxListWrapper;
	/**
	 * The id read back from the menu item added in onCreateOptionsMenu, which
	 * onOptionsItemSelected compares against.
	 */
	private int addNoteItemId = 0;
	/**
	 * The same list is given to the adapter in onCreateView, so every change made here is followed
	 * by notifyDataSetChanged.
	 */
	ArrayList<QuickNote> notes = new ArrayList<>();


	public static final String tag = QuickNotesInboxFragment.class.getSimpleName();
	/**
	 * Paging state copied from the last result; all four stay 0 until a page arrives.
	 */
	int currentPage = 0;
	int totalPageCount = 0;
	int itemsPerPage = 0;
	int totalCount = 0;
	/**
	 * Non-null only while a load is running, because each listener sets it back to null; the
	 * scroll listener relies on this to avoid starting overlapping loads.
	 */
	QuickNotesTask task;
	/**
	 * Set only by the completion listener, not by error or cancel, so an interrupted first load
	 * makes onResume try again.
	 */
	boolean loaded;
	private void loadPage(final int page, final boolean fullScreen) {
		// Cancelling the running load lets a new request replace it, so two pages never load at
		// once.
		if (task != null) {
			task.cancel(true);
		}
		// Without an account and member nothing starts: no progress is shown and loaded stays
		// false.
		if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null) {
			task = new QuickNotesTask(BaseApplication.getCurrentAccount(), "thread_inbox_v2", page, BaseApplication.getCurrentAccount().getMember().getId(), 0L);
			task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<QuickNotesCollection>() {
				@Override
				public void onTaskComplete(QuickNotesCollection result) {
					task = null;
					showProgress(false, fullScreen);
					if (result != null) {
						currentPage = result.getCurrentPage();
						totalPageCount = result.getTotalPageCount();
						itemsPerPage = result.getItemsPerPage();
						totalCount = result.getTotalCount();
						for (QuickNote note : result.getItems()) {
							// indexOf compares with QuickNote.equals, so a note that comes back on
							// more than one page is added only once.
							if (notes.indexOf(note) == -1) {
								notes.add(note);
							}
						}
						// Sorting after the merge keeps the list in date order even if pages
						// arrive out of order.
						Collections.sort(notes, QuickNote.NEWEST_FIRST);
						adapter.notifyDataSetChanged();
						if (adapter.isEmpty()) {
							listView.setVisibility(View.GONE);
							rootView.findViewById(R.id.empty_notes_view).setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.empty_notes_view).setVisibility(View.GONE);
						}
					}
					// Set even when result is null, so a null result does not cause a reload on
					// resume.
					loaded = true;
				}
			});
			task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
				@Override
				public void onError(Object source, Exception result) {
					task = null;
					showProgress(false, fullScreen);
					Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_loading_quick_notes), Toast.LENGTH_LONG).show();
				}
			});
			task.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
				@Override
				public void onCancel() {
					task = null;
					showProgress(false, fullScreen);
				}
			});
			// Progress is shown after execute; each of the three listeners hides it again with the
			// same fullScreen flag.
			task.execute(BaseApplication.getServer());
			showProgress(true, fullScreen);
		}
	}

	private void showProgress(boolean status, boolean fullScreen) {
		// The first load replaces the whole list area with progress, while later pages only show a
		// horizontal bar, so the list stays usable.
		if (fullScreen){
            if (status) {
                inboxListWrapper.setVisibility(View.GONE);
                progressWrapper.setVisibility(View.VISIBLE);
                // Swallow touches while the full-screen progress is shown
                progressWrapper.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                inboxListWrapper.setVisibility(View.VISIBLE);
                progressWrapper.setVisibility(View.GONE);
                // Swapping in a listener that returns false lets touches pass through again once
                // loading ends.
                progressWrapper.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }
        else {
            if (status){
                horizontalProgressWrapper.setVisibility(View.VISIBLE);
            }
            else {
                horizontalProgressWrapper.setVisibility(View.GONE);
            }
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add(R.string.add_quick_note);
		item.setIcon(R.drawable.ic_action_new);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		addNoteItemId = item.getItemId();
		super.onCreateOptionsMenu(menu, inflater);
	}

	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_quick_notes_inbox, container, false);
		progressWrapper = rootView.findViewById(R.id.progress_wrapper);
		horizontalProgressWrapper= rootView.findViewById(R.id.progress_horizontal_wrapper);
		inboxListWrapper = rootView.findViewById(R.id.inbox_list_view_wrapper);
		listView = (ListView)rootView.findViewById(R.id.inbox_list_view);
		adapter = new QuickNotesInboxAdapter(notes, BaseApplication.getAppContext());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load the next page once the list can no longer scroll down
				if (!listView.canScrollVertically(1)) {
					// Example: with currentPage 2 and totalPageCount 3, page 3 loads; at 3 of 3
					// the test fails. Before the first result both values are 0, so 1 <= 0 blocks
					// any load.
					if (currentPage + 1 <= totalPageCount) {
						// onScroll fires many times while at the bottom; this check keeps it to
						// one request.
						if (task == null) {
							loadPage(currentPage + 1, false);
						}
					}
				}
			}
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuickNote note = (QuickNote)adapter.getItem(position);
                // When isThisMembers() is true the recipient's id is passed to the reply screen;
                // otherwise the sender's id is.
                long memberId = note.isThisMembers() ? note.getRecipientChurchMemberId() : note.getSenderChurchMemberId();
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                transaction.replace(R.id.container, QuickNotesReplyFragment.newInstance(memberId));
                transaction.addToBackStack(null);
                transaction.commit();
                if (!note.hasRecipientRead()) {
                    // The note is marked read locally at once so the list shows it as read right
                    // away; the update task's listeners are empty, so a failed server update does
                    // not undo the local flag.
                    note.recipientRead = "1";
                    if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null) {
                        UpdateQuickNotesTask task = new UpdateQuickNotesTask(BaseApplication.getCurrentAccount()
                                , BaseApplication.getCurrentAccount().getMember().getId(), note.getId(), true);
                        task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                            @Override
                            public void onTaskComplete(Object result) {

                            }
                        });
                        task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                            @Override
                            public void onError(Object source, Exception result) {

                            }
                        });
                        task.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        });
                        task.execute();
                    }
                }
                // Redraws the tapped row with its new read state.
                adapter.notifyDataSetChanged();
            }
        });

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that are not ours go to the superclass, so only the add-note item is consumed
		// here.
		boolean consumed = true;
		if (item.getItemId() == addNoteItemId) {
			TableAnalytics.trackEvent(null, "Quick Note", "Add Quick Note", null);
			FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, QuickNotesAddFragment.newInstance(-1L, null));
			transaction.addToBackStack(null);
			transaction.commit();
		}
		else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}


	@Override
	public void onResume() {
		super.onResume();
		TableAnalytics.trackEvent(null, "View", "Quick Notes", null);
		// On first show, or after an unfinished first load, the list is cleared and rebuilt from
		// page 1. Otherwise the kept notes are shown again and only the empty-view state is
		// refreshed.
		if (!loaded) {
			notes.clear();
			loadPage(1, true);
		} else {
			if (adapter.isEmpty()) {
				listView.setVisibility(View.GONE);
				rootView.findViewById(R.id.empty_notes_view).setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.empty_notes_view).setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		// Cancelling runs the cancel listener, which clears `task` and hides the progress view.
		if (task != null) {
			task.cancel(true);
		}
	}

}
