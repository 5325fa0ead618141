/*
 * Shows the lessons of one lesson series and loads them from the server page by page into a
 * scrolling list. The activity picks a full or a visiting layout depending on whether the current
 * member is active. It then adds a LessonSeriesFragment built from the "lesson_series_id" intent
 * extra. The fragment loads page 1 on its first resume behind a full-screen spinner, then loads
 * each next page behind a thin bar when the list hits bottom and no load is pending. Tapping a
 * lesson opens LessonDetailActivity with the assignment, content and share-location ids.
 */
package org.mivaro.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.LessonAdapter;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LessonCollection;
import org.mivaro.content.Person;
import org.mivaro.content.ShareLocation;
import org.mivaro.http.Server;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetLessonsTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;

public class LessonSeriesActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // Back pops one fragment when the back stack has entries and finishes the activity only
        // when the stack is empty.
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this user is not an active member, show a limited view of the lessons
        Person member = BaseApplication.getCurrentAccount().getMember();
        // A null member is treated like an inactive one, so both get the visiting layout.
        if (member != null && member.isActive()) {
            setContentView(R.layout.activity_lesson_series);
        } else {
            setContentView(R.layout.activity_lesson_series_visiting);
        }

        if (savedInstanceState == null) {
            // The fragment is added only on a fresh start, because after recreation the fragment
            // manager restores the existing one and a second add would stack a duplicate in the
            // container. A missing "lesson_series_id" extra gives the id -1.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, LessonSeriesFragment.newInstance(
                            getIntent().getLongExtra("lesson_series_id", -1) ))
                    .commit();
        }

        // The title from the intent shows at once; the fragment later replaces it with the series
        // title of the first lesson it loads.
        setTitle(getIntent().getStringExtra("lesson_series_title"));
    }

    /**
     * A fragment containing a ListView which displays LessonAssignments
     *     that are part of the LessonSeries with the given id.
     */
    public static class LessonSeriesFragment extends Fragment {
        public static final String TAG = LessonSeriesFragment.class.getSimpleName();

        /**
         * The id of the series containing the lessons
         */
        private long lessonSeriesId;

        // The fragment's UI elements
        ListView listView;
        LessonAdapter adapter;
        /**
         * Holds the pending load and is null when none is running. The scroll listener tests it so
         * that only one page request runs at a time.
         */
        GetLessonsTask task;

        /**
         * progressView covers the list during blocking loads, and progressHorizontalView is the
         * thin bar used for later pages.
         */
        private View progressView, progressHorizontalView;

        // Variables keeping track of the loaded pages in the feed
        int page, totalPageCount;
        /**
         * loaded turns true after the first successful page so onResume stops restarting at page
         * 1. Until then page and totalPageCount both stay 0.
         */
        boolean loaded;

        /**
         * The adapter is built on this same list, so appending to it and notifying the adapter is
         * how new rows appear. Because it is a field, rows already loaded survive a recreated
         * view.
         */
        ArrayList<LessonAssignment> lessons = new ArrayList<LessonAssignment>();

        /**
         * Returns a new instance of this fragment for the given LessonSeries. The id passed in should
         * belong to a LessonSeries stored on the server.
         */
        public static LessonSeriesFragment newInstance(long lessonSeriesId) {
            Bundle args = new Bundle();
            // The id travels in the arguments so it survives fragment recreation; onCreate reads
            // it back.
            args.putLong("lesson_series_id", lessonSeriesId);

            LessonSeriesFragment fragment = new LessonSeriesFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework needs this empty public constructor to recreate the fragment, so callers
         * should use newInstance to pass the id.
         */
        public LessonSeriesFragment() {
        }

        /**
         * Fetches one page of the series. blocking chooses the full-screen spinner, used for page
         * 1, or the thin bar, used for later pages. Each listener clears task, so a further load
         * can start only after this one ends.
         */
        private void loadPage(final int pageNum, final boolean blocking) {

            if(task != null) {
                // A pending load is cancelled before the field is pointed at the new request.
                task.cancel(true);
            }

            task = new GetLessonsTask(BaseApplication.getCurrentAccount(),
                    BaseApplication.getCurrentShareLocation(), lessonSeriesId, pageNum);

            task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<LessonCollection>() {
                @Override
                public void onTaskComplete(LessonCollection stream) {
                    // Clearing task re-enables the scroll listener's next-page check.
                    task = null;
                    // page advances only on success, so a failed or cancelled load leaves it
                    // unchanged and the next scroll to the bottom asks for the same page again.
                    page = pageNum;
                    setLoadingState(false, blocking);
                    // This bounds the scroll loader. With page 2 of 3 loaded, reaching the bottom
                    // loads page 3; after that 3 + 1 = 4 > 3 and no more loads start.
                    totalPageCount = stream.getTotalPageCount();

                    // Append all items of the fetched collection
                    lessons.addAll(stream.getItems());

                    // Pages are appended rather than replaced, so the list grows page by page; the
                    // notify call redraws it with the new rows.
                    adapter.notifyDataSetChanged();

                    if(stream.getItems().size() > 0) {
                        // Each non-empty page sets the title again from its first lesson's series
                        // title.
                        getActivity().setTitle(stream.getItems().get(0).getSeriesTitle());
                    }

                    // It is set on every success but matters only after the first one.
                    loaded = true;

                }
            });
            task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                @Override
                public void onError(Object failedItem, Exception e) {
                    task = null;
                    setLoadingState(false, blocking);
                    // A failure only clears the progress and shows a toast. Because loaded stays
                    // false after a failed first page, the next onResume tries page 1 again.
                    Toast.makeText(BaseApplication.getAppContext(),
                            R.string.server_could_not_be_reached,
                            Toast.LENGTH_LONG).show();
                }
            });
            task.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                @Override
                public void onCancel() {
                    task = null;
                    // A cancelled load hides its progress view the same way a finished one does.
                    setLoadingState(false, blocking);
                }
            });
            // Runs against the application's current server. The progress view is shown right
            // after the task starts.
            task.execute(new Server[]{BaseApplication.getServer()});

            setLoadingState(true, blocking);
        }


        /**
         * A blocking load swaps the list for the full spinner. A non-blocking load only toggles
         * the thin bar, so the rows already loaded stay visible.
         */
        private void setLoadingState(boolean loading, boolean blocking) {
            if(blocking) {
                if (loading) {
                    listView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    // Returning true consumes touches on the spinner so they don't reach views
                    // beneath it; the false listener below lets touches pass again once it is
                    // hidden.
                    progressView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                } else {
                    listView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    progressView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return false;
                        }
                    });
                }
            } else if (loading) {
                progressHorizontalView.setVisibility(View.VISIBLE);
            } else {
                progressHorizontalView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments there is no series id, so the host activity is closed.
            Bundle args = getArguments();
            if(args != null) {
                lessonSeriesId = args.getLong("lesson_series_id");
            } else {
                Logger.getInstance().debug(TAG, "Problem with lesson series id");
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_lesson_series, container, false);

            if(rootView != null) {
                // These lookups must run before any load, because setLoadingState uses these
                // views; onResume starts the first load, and it runs after the view exists.
                progressView = rootView.findViewById(R.id.progress_wrapper);
                progressHorizontalView = rootView.findViewById(R.id.progress_horizontal_wrapper);
                listView = (ListView) rootView.findViewById(R.id.lesson_series_list_view);

                // Wraps the shared lessons list, so rows loaded before a view was recreated show
                // again at once.
                adapter = new LessonAdapter(BaseApplication.getAppContext(), lessons);
                listView.setAdapter(adapter);

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Scrolled all the way down but there are more pages to retrieve
                        if (!listView.canScrollVertically(1) && page + 1 <= totalPageCount && task == null) {
                            // canScrollVertically(1) is false once the list can't scroll further
                            // down. Before the first load totalPageCount is 0, so 1 <= 0 fails and
                            // scrolling never starts page 1; onResume does. The task == null test
                            // stops repeated onScroll calls from stacking requests.
                            loadPage(page + 1, false);
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        LessonAssignment selectedAssignment = (LessonAssignment) adapter.getAssignment(position);
                        // When the user selects LessonAssignment from the list, it should redirect to the teaching.
                        Intent lessonDetailIntent = new Intent(BaseApplication.getAppContext(),
                                LessonDetailActivity.class);
                        // The share location supplies the location id and model name, and the
                        // tapped assignment supplies its own id and content id.
                        ShareLocation shareLocation = BaseApplication.getCurrentShareLocation();
                        lessonDetailIntent.putExtra("extra_location_id", shareLocation.getId());
                        lessonDetailIntent.putExtra("extra_assignment_id", selectedAssignment.getId());
                        lessonDetailIntent.putExtra("extra_content_id", selectedAssignment.getContentId());
                        lessonDetailIntent.putExtra("extra_model_name",
                                shareLocation.getLocationType().getName());
                        startActivity(lessonDetailIntent);
                    }
                });
            }

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Each resume logs a view event whose object is the series id.
            Map<String,Object> trackers = new HashMap<>();
            trackers.put("object", this.lessonSeriesId);

            TableAnalytics.trackEvent(null, "View", "Series Teachings", trackers);

            // Only until the first page succeeds, and always as a blocking load of page 1.
            if(!loaded) {
                loadPage(1, true);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if(task != null) {
                // Stopping cancels a pending load; if that was page 1, loaded is still false and
                // the next onResume starts it again.
                task.cancel(true);
            }
        }

    }
}
