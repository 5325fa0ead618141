/*
 * Shows one serve assignment in a detail screen. The activity reads the assignment id, location
 * id, location model name and content type from its intent and, on first creation, adds a
 * ServeDetailFragment that carries them as arguments. The fragment finds the serve in the
 * account's share location stream or in the application's selected item, and setupTypedContent
 * starts a paged loader that fetches sign-ups, keeps the current member's own, rebuilds the task
 * checkbox rows and works out whether the member has committed. The content button then toggles
 * the finished flag for the creator, rescinds a commitment, or signs up for the selected tasks or
 * for the whole serve. Tasks are kept in fields so a new click cancels the earlier one and onStop
 * cancels all of them.
 */
package org.mivaro.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LocationType;
import org.mivaro.content.PagedCollectionLoader;
import org.mivaro.content.Person;
import org.mivaro.content.ServeAssignment;
import org.mivaro.content.ServeSignUp;
import org.mivaro.content.ServeSignUpCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.SimpleShareLocation;
import org.mivaro.content.Task;
import org.mivaro.fragment.BaseDetailFragment;
import org.mivaro.fragment.QuickNotesAddFragment;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.DeleteCommitmentTask;
import org.mivaro.task.GetServeSignUpsTask;
import org.mivaro.task.PagedCollectionTask;
import org.mivaro.task.ServeSignUpTask;
import org.mivaro.task.ServeTaskSignUpTask;
import org.mivaro.task.UpdateServeAvailabilityTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageUtils;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.CommentListView;

/**
 * Only hosts the detail fragment; all serve loading, view setup and sign-up handling happens in
 * the nested fragment.
 */
public class ServeDetailActivity extends BaseDetailActivity {

    @SuppressWarnings("unused")
    public final static String TAG4 = ServeDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no signed-in account nothing is added to the container, so the screen stays empty
        // after the base setup has run.
        if (BaseApplication.getCurrentAccount() == null) return;

        // Missing numeric extras default to -1, and the two string extras are null when absent;
        // the values are passed on to the fragment unchanged.
        long assignmentId = this.getIntent().getLongExtra("extra_assignment_id", -1);
        int shareLocationId = this.getIntent().getIntExtra("extra_location_id", -1);
        String shareLocationModelName = this.getIntent().getStringExtra("extra_model_name");
        String serveType = this.getIntent().getStringExtra("extra_content_type");

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            // We create a new fragment with the arguments from our intent to actually get the detail view
            getFragmentManager().beginTransaction().add(R.id.container, ServeDetailFragment.newInstance(serveType, assignmentId, shareLocationId, shareLocationModelName)).commit();
        }
    }

    /**
     * Our contained view fragment.
     */
    public static class ServeDetailFragment extends BaseDetailFragment {
        /**
         * Set in onCreate from the stream or the selected item, replaced by setupTypedContent once
         * content loads, and set to null after a successful edit so it is loaded again.
         */
        ServeAssignment serve;
        LocationType locationType;
        int locationId;

        TextView titleView;
        TextView subtitleView;
        Button actionButton;

        private Button commitButton;
        private long assignmentId;
        /**
         * True once the current member holds a sign-up for this serve; for non-creators it picks
         * between rescinding and committing, both for the button label and for the click action.
         */
        boolean committed;
        Person currentPerson;
        LinearLayout taskWrapper;

        /**
         * Keyed by task id as a decimal string, value 1 for checked and 0 for unchecked; an empty
         * map means no task rows were built, which sends a commit click down the simple sign-up
         * path.
         */
        HashMap<String, Integer> taskStates = new HashMap<>();

        /**
         * Holds only the current member's sign-ups from the latest load; it is passed to the
         * delete and task sign-up requests and stored back on the serve.
         */
        List<ServeSignUp> signUps = new ArrayList<>();

        /**
         * Distinct user ids across all loaded sign-ups, so a member signed up for three tasks
         * counts once in the committed-people figure.
         */
        Set<Long> signUpUserIds = new HashSet<>();

        /**
         * Each task field is non-null only while that request runs; starting a new one cancels the
         * previous one, and the completion, error and cancel listeners set it back to null.
         */
        ServeSignUpTask signUpTask;
        ServeTaskSignUpTask taskSignUpTask;
        DeleteCommitmentTask deleteTask;

        /**
         * Created in setupTypedContent; it is reloaded after every successful commit or rescind so
         * the checkboxes, the committed flag and the count reflect the server.
         */
        PagedCollectionLoader<ServeSignUp, ServeSignUpCollection> signUpLoader;

        private View rootView;

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param serveType The content type name of the serve
         * @return A new instance of ServeDetailFragment.
         */
        public static ServeDetailFragment newInstance(String serveType,
                                                      long assignmentId,
                                                      int shareLocationId,
                                                      String shareLocationModelName) {
            // The arguments use the same keys as the activity's intent extras, and onCreate reads
            // them back under those keys.
            ServeDetailFragment fragment = new ServeDetailFragment();
            Bundle args = new Bundle();
            args.putLong("extra_assignment_id", assignmentId);
            args.putInt("extra_location_id", shareLocationId);
            args.putString("extra_model_name", shareLocationModelName);
            args.putString("extra_content_type", serveType);
            fragment.setArguments(args);
            return fragment;
        }

        public ServeDetailFragment() {
            // Required empty public constructor
        }

        /**
         * Intentionally empty: the serve detail adds nothing to the comment list.
         */
        @Override
        protected final void setupCommentList(CommentListView listView) {

        }

        /**
         * Picks the button label with the same branch order the click handler uses, so the text
         * always names the action a click will take: creator gets mark open or done by the
         * finished flag, others get rescind when committed and commit now otherwise.
         */
        final void updateMenuItems() {
            if (BaseApplication.getCurrentAccount().getMember().getId() == serve.getCreatorId()) {
                if (serve.getItIsFinished()) {
                    commitButton.setText(R.string.mark_as_open);

                } else {
                    commitButton.setText(R.string.mark_as_done);
                }
            } else if (committed) {
                commitButton.setText(R.string.rescind_commitment);
            } else {
                commitButton.setText(getString(R.string.commit_now));
            }
        }

        /**
         * Called with the root view; the type id decides whether the button commits to the serve
         * or sends a note to its author, and finished serves of either kind then get the completed
         * styling at the end.
         */
        private void setupAdditionalServeViews(final View root) {
            commitButton = (Button) root.findViewById(R.id.content_button);
            TextView subtitleText = (TextView) root.findViewById(R.id.content_subtitle);

            subtitleText.setVisibility(View.VISIBLE);

            // Only type id 1 gets the commit, rescind and finish behaviour together with the
            // people counts; every other type takes the send-note branch.
            if (serve.getTypeId() == 1) {
                // The date type and the date string are joined with one space.
                subtitleText.setText(String.format("%s %s", serve.getServeDateType(), serve.getServeDateString()));

                root.findViewById(R.id.serve_detail_wrapper).setVisibility(View.VISIBLE);

                commitButton.setText(getString(R.string.commit_now));

                if (BaseApplication.getCurrentAccount().getMember().getId() == serve.getCreatorId()) {
                    if (serve.getItIsFinished()) {
                        commitButton.setText(R.string.mark_as_open);
                    } else {
                        commitButton.setText(R.string.mark_as_done);
                    }
                } else if (serve.getItIsFinished()) {
                    commitButton.setVisibility(View.INVISIBLE);
                }

                if (commitButton != null) {
                    commitButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Branch order matches updateMenuItems: the creator toggles finished,
                            // a committed member rescinds, anyone else commits.
                            if (BaseApplication.getCurrentAccount().getMember().getId() == serve.getCreatorId()) {
                                // The flag is flipped on the local serve before the request is
                                // sent, and the request carries the new value.
                                serve.setItIsFinished(!serve.getItIsFinished());

                                // Captured so the completion callback styles the view for the
                                // value that was sent, even if the flag changes again before the
                                // request returns.
                                final boolean itIsFinished = serve.getItIsFinished();

                                TableAnalytics.trackEvent(serve, "Detail", itIsFinished ? "Mark as Done" : "Mark as Open", null);

                                UpdateServeAvailabilityTask updateTask =
                                        new UpdateServeAvailabilityTask(BaseApplication.getCurrentAccount(), serve.getContentId(), itIsFinished);

                                updateTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<Boolean>() {
                                    public void onTaskComplete(Boolean result) {
                                        // Nothing changes unless the request reports true and the
                                        // fragment still has a view. actionButton is looked up by
                                        // the same content_button id as commitButton.
                                        if (getView() != null && result) {
                                            if (!itIsFinished) {
                                                Toast.makeText(getActivity(), getString(R.string.serve_marked_open), Toast.LENGTH_SHORT).show();
                                                actionButton.setText(getString(R.string.mark_as_done));
                                                // Clearing with AND NOT removes only the
                                                // strike-through bit and leaves the other paint
                                                // flags as they were.
                                                titleView.setPaintFlags(titleView.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
                                                subtitleView.setText(String.format("%s %s", serve.getServeDateType(), serve.getServeDateString()));
                                                // Passing zeros removes the checkmark icon added
                                                // when the serve was marked done.
                                                subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.serve_marked_done), Toast.LENGTH_SHORT).show();
                                                actionButton.setText(getString(R.string.mark_as_open));
                                                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                                subtitleView.setText(getString(R.string.need_completed));
                                                subtitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkmark, 0, 0, 0);
                                            }
                                        }
                                    }
                                });

                                updateTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                                    public void onError(Object sender, Exception e) {
                                        if (getActivity() == null) return;
                                        Toast.makeText(getActivity(), getString(R.string.server_could_not_be_reached), Toast.LENGTH_SHORT).show();
                                    }
                                });

                                updateTask.execute();
                            } else if (committed) {
                                // If someone has committed to this serve, they should be able to remove that commitment if they wish
                                TableAnalytics.trackEvent(serve, "Detail", "Rescind Commitment", null);

                                // Cancels any rescind still running before replacing it, so at
                                // most one is held in the field.
                                if (deleteTask != null) {
                                    deleteTask.cancel(true);
                                }

                                // The request gets the location, the serve id and the member's own
                                // sign-ups collected by the loader.
                                deleteTask = new DeleteCommitmentTask(new SimpleShareLocation(locationType, locationId), serve.getServeId(), signUps);

                                deleteTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                                    public void onCancel() {
                                        deleteTask = null;
                                        setProgressVisible(false);
                                    }
                                });

                                // Progress stays visible here; the reload's createTask shows it
                                // and onItemsLoaded hides it when the new sign-ups arrive.
                                deleteTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<Void>() {
                                    public void onTaskComplete(Void result) {
                                        deleteTask = null;

                                        // Must be cleared here because onItemsLoaded only ever
                                        // sets committed to true; without this the label would
                                        // stay on rescind after the reload.
                                        committed = false;

                                        // Reload the list of committed users
                                        signUpLoader.reload();
                                    }
                                });

                                deleteTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                                    public void onError(Object sender, Exception e) {
                                        deleteTask = null;
                                        setProgressVisible(false);

                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), R.string.error_removing_commitment, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                                setProgressVisible(true);

                                deleteTask.execute();

                            } else {
                                TableAnalytics.trackEvent(serve, "Detail", "Commit Now", null);

                                // Did we have tasks?
                                if (taskStates.size() != 0) {
                                    boolean hasSelected = false;

                                    // Any value of 1 counts; for example {"12"=0, "15"=1} stops at
                                    // "15" with hasSelected true.
                                    for (int taskState : taskStates.values()) {
                                        if (taskState == 1) {
                                            hasSelected = true;
                                            break;
                                        }
                                    }

                                    if (hasSelected) {
                                        // We have a task to sign up for
                                        if (taskSignUpTask != null) {
                                            taskSignUpTask.cancel(true);
                                        }

                                        // Both the whole state map, checked and unchecked entries
                                        // alike, and the member's current sign-ups go to the
                                        // request.
                                        taskSignUpTask = new ServeTaskSignUpTask(new SimpleShareLocation(locationType, locationId),
                                                serve.getServeId(), taskStates, signUps);
                                        taskSignUpTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<Void>() {
                                            public void onTaskComplete(Void result) {
                                                committed = true;
                                                taskSignUpTask = null;

                                                // Reload the list of committed users
                                                signUpLoader.reload();
                                            }
                                        });

                                        taskSignUpTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                                            public void onError(Object sender, Exception e) {
                                                // The error sender is read as the list of task id
                                                // strings that could not be committed; it may be
                                                // null, and then only the toast is shown.
                                                @SuppressWarnings("unchecked") final List<String> taskIds = (List<String>) sender;
                                                taskSignUpTask = null;
                                                setProgressVisible(false);
                                                // TODO: Put heartbroken error text in here, there has been an error
                                                Toast.makeText(BaseApplication.getAppContext(), getString(R.string.error_assigning_tasks), Toast.LENGTH_SHORT).show();

                                                // Toast is shown before the view check; rows are
                                                // only unchecked while the fragment still has a
                                                // view.
                                                if (getView() == null || taskIds == null) return;
                                                // Ok, so we have uncommitted ids, we can uncheck those
                                                LinearLayout wrapper = (LinearLayout) getView().findViewById(R.id.serve_detail_task_wrapper);

                                                // Each failed id is matched against the row tags set
                                                // when rows are built; for a failed list ["15"] the
                                                // row tagged "15" is unchecked and taskStates maps
                                                // "15" to 0, and the inner loop stops at the first
                                                // match.
                                                for (String taskId : taskIds) {
                                                    for (int i = 0; i < wrapper.getChildCount(); i++) {
                                                        View thisView = wrapper.getChildAt(i);
                                                        if (thisView != null && thisView.getTag() != null) {
                                                            if (thisView.getTag().equals(taskId)) {
                                                                ((CheckBox) thisView.findViewById(R.id.row_serve_task_check_box)).setChecked(false);
                                                                taskStates.put(taskId, 0);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        });

                                        taskSignUpTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                                            public void onCancel() {
                                                taskSignUpTask = null;
                                                setProgressVisible(false);
                                            }
                                        });

                                        taskSignUpTask.execute();

                                        // Progress is hidden again by the error or cancel
                                        // listener, or by the reload after success.
                                        setProgressVisible(true);

                                    } else {
                                        // No task selected, just return.
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), R.string.error_select_at_least_one_task, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    // Simple sign up for this serve, no task
                                    if (signUpTask != null) {
                                        signUpTask.cancel(true);
                                    }

                                    // Serve-level sign-up with no task; it needs only the location
                                    // and the serve id.
                                    signUpTask = new ServeSignUpTask(new SimpleShareLocation(locationType, locationId), serve.getServeId());
                                    signUpTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<ServeSignUp>() {
                                        public void onTaskComplete(ServeSignUp result) {
                                            // Set before the reload so the label shows rescind
                                            // even if the reloaded list is empty.
                                            committed = true;
                                            signUpTask = null;

                                            // Reload the list of committed users
                                            signUpLoader.reload();
                                        }
                                    });

                                    signUpTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                                        public void onError(Object sender, Exception e) {
                                            signUpTask = null;
                                            setProgressVisible(false);

                                            // TODO: Some sort of error alert
                                            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_assigning_tasks), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    signUpTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                                        public void onCancel() {
                                            signUpTask = null;
                                            setProgressVisible(false);
                                        }
                                    });

                                    signUpTask.execute();
                                }

                            }

                            // Runs after every branch, so any click ends an active action mode on
                            // the comment list.
                            commentList.finishActionMode();
                        }
                    });
                }
                TextView peopleNeededView = (TextView) root.findViewById(R.id.serve_detail_people_needed_count);
                TextView peopleCommittedView = (TextView) root.findViewById(R.id.serve_detail_people_committed_count);

                // Set up the counts
                if (serve.getPeopleNeeded() >= 0) {
                    peopleNeededView.setText(String.valueOf(serve.getPeopleNeeded()));
                } else {
                    peopleNeededView.setText("?");
                }

                if (serve.getSignUpCount() >= 0) {
                    // The starting figure comes from the serve; after each load it is replaced
                    // with the distinct sign-up user count.
                    peopleCommittedView.setText(String.valueOf(serve.getSignUpCount()));
                } else {
                    peopleCommittedView.setText("?");
                }

                // TODO: We could make the list of committed people clickable to hide/show, or open up another view with their names.
            } else {
                // Non-type-1 serves show their type description, and the button opens a note to
                // the author.
                subtitleText.setText(serve.getTypeDescription());

                commitButton.setText(getString(R.string.send_note));
                if (commitButton != null) {
                    commitButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The note goes to the author of this serve.
                            if (getActivity() != null) {
                                FragmentManager fm = getActivity().getFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                                // The note fragment replaces the detail fragment in the same
                                // container; the back stack entry lets Back return to the detail.
                                ft.replace(R.id.container, QuickNotesAddFragment.newInstance(serve.getAuthorChurchMemberId(), serve.getAuthorName()));
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        }
                    });
                }
            }

            // Overrides the subtitle set in either branch with the completed text and a checkmark,
            // and strikes through the title.
            if (serve.getItIsFinished()) {
                titleView = (TextView) rootView.findViewById(R.id.content_title);
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                subtitleText.setText(getString(R.string.need_completed));
                subtitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkmark, 0, 0, 0);
            }
        }

        @Override
        protected final void startEdit() {
            // Request code 0 marks this as the edit request, which onActivityResult matches.
            Intent addEditIntent = new Intent(getActivity(), AddEditServeActivity.class);
            // Uses the loaded content's id, not the assignmentId argument.
            addEditIntent.putExtra("extra_assignment_id", getContent().getId());
            startActivityForResult(addEditIntent, 0);
        }

        @Override
        public Assignment getContent() {
            return serve;
        }

        @Override
        protected long getContentAssignmentId() {
            return assignmentId;
        }

        @Override
        protected ContentType getType() {
            return ContentType.SERVE;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // Only request code 0 is handled here and only RESULT_OK triggers a reload; other
            // codes go to the base fragment, and other results for code 0 do nothing.
            if (requestCode == 0) {
                switch (resultCode) {
                    case RESULT_OK:

                        // The serve has been edited - we should reload
                        serve = null;
                        // loadContent runs again with the stored location so the edited serve
                        // replaces the cleared one.
                        loadContent(rootView, getType(), getContentAssignmentId(), locationType, locationId);
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Cached so onItemsLoaded can pick out the member's own sign-ups by user id.
            currentPerson = BaseApplication.getCurrentAccount().getMember();

            // Setup the content (or try)
            Bundle args = getArguments();

            if (args != null) {
                assignmentId = args.getLong("extra_assignment_id");
                locationId = args.getInt("extra_location_id");
                // The model name string is turned into a LocationType that, with the location id,
                // finds the share location and builds every request's SimpleShareLocation.
                locationType = LocationType.fromName(args.getString("extra_model_name"));

                ContentType type = ContentType.fromString(args.getString("extra_content_type"));

                // Attempts to load our serve
                ShareLocation location = BaseApplication.getCurrentAccount().findShareLocation(locationType, locationId);

                if (location != null && location.getStream() != null) {
                    // Get the goods
                    Assignment content = location.getStream().findAssignment(type, assignmentId);

                    // Content of another type is ignored, leaving serve null for the fallback.
                    if (content != null && content instanceof ServeAssignment) {
                        serve = (ServeAssignment) content;
                    }
                }

                // May have selected it
                if (serve == null) {
                    // Fallback: the application-wide selected item is used only if it is a serve
                    // with the same id; otherwise serve stays null until loadContent supplies it.
                    Assignment selectedContent = BaseApplication.getSelectedItem();
                    if (selectedContent != null && selectedContent instanceof ServeAssignment && selectedContent.getId() == assignmentId) {
                        serve = (ServeAssignment) selectedContent;
                    }
                }
            } else {
                // Something went wrong, so we can't load up the appropriate serve.
                Logger.getInstance().debug(tag, "Problem with assignment ID");
                // Without arguments there is no id to load, so the failure is shown and a hosting
                // detail activity is finished.
                showLoadFailure();
                if (getActivity() != null && getActivity() instanceof BaseDetailActivity) {
                    getActivity().finish();
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Create the standard view
            rootView = createView(inflater, container, getType(), getContentAssignmentId());

            // These views are cached because the sign-up loader and the availability callback
            // update them after view creation.
            taskWrapper = (LinearLayout) rootView.findViewById(R.id.serve_detail_task_wrapper);

            titleView = (TextView) rootView.findViewById(R.id.content_title);
            actionButton = (Button) rootView.findViewById(R.id.content_button);
            subtitleView = (TextView) rootView.findViewById(R.id.content_subtitle);

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Track the view of the detail page
            TableAnalytics.trackEvent(serve, "View", "Detail", null);

            loadContent(rootView, getType(), getContentAssignmentId(), locationType, locationId);
        }

        @Override
        public void onStop() {
            // Each running sign-up or rescind task is cancelled and its field cleared, so none of
            // them outlives the visible fragment.
            super.onStop();

            if (taskSignUpTask != null) {
                taskSignUpTask.cancel(true);
                taskSignUpTask = null;
            }

            if (deleteTask != null) {
                deleteTask.cancel(true);
                deleteTask = null;
            }

            if (signUpTask != null) {
                signUpTask.cancel(true);
                signUpTask = null;
            }
        }

        @Override
        protected void setupTypedContent(Assignment assignment) {
            // The loaded assignment replaces serve, and a fresh loader is built for it each time
            // content is set up.
            serve = (ServeAssignment) assignment;
            // The listener rebuilds state from each load; the factory builds one
            // GetServeSignUpsTask per requested page.
            signUpLoader = new PagedCollectionLoader<>(
                    new PagedCollectionLoader.PagedCollectionLoaderListener<ServeSignUp>() {
                        public void onItemsLoaded(final List<ServeSignUp> items) {
                            // Results arriving after the fragment is detached are dropped.
                            if (getActivity() == null) {
                                return;
                            }

                            // We have the items, so we clear the old signUps and add the new items
                            signUps.clear();

                            signUpUserIds.clear();

                            for (ServeSignUp signUp : items) {
                                signUpUserIds.add(signUp.getUserId());

                                if (signUp.getUserId() == currentPerson.getId()) {
                                    signUps.add(signUp);
                                }
                            }

                            // The member's sign-ups and the distinct user count are written back
                            // to the serve.
                            serve.setSignUps(signUps);
                            serve.setServeSignUpCount(signUpUserIds.size());

                            List<Task> serveTasks = serve.getTasks();
                            int taskCount = 0;
                            // Rows are removed and rebuilt on every load, and the wrapper is shown
                            // until it turns out no rows were added.
                            taskWrapper.setVisibility(View.VISIBLE);
                            taskWrapper.removeAllViews();

                            if (serveTasks != null) {

                                for (final Task task : serveTasks) {
                                    // The decimal id string is the key in taskStates and the row
                                    // tag, which is how the task error handler finds the row to
                                    // uncheck.
                                    final String taskKey = Long.toString(task.getId());

                                    if (getActivity() == null) continue;

                                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                                    final View rowView = inflater.inflate(R.layout.row_serve_task, taskWrapper, false);

                                    if (rowView == null) continue;

                                    rowView.setTag(taskKey);

                                    TextView description = (TextView) rowView.findViewById(R.id.row_serve_task_name);
                                    description.setText(task.getDescription());

                                    final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.row_serve_task_check_box);

                                    // The checked drawable is tinted with the current colour; the
                                    // unchecked icon is used as it is.
                                    Drawable nothingDrawable = getResources().getDrawable(R.drawable.icon_serve_checkbox);
                                    Drawable checkedDrawable = getResources().getDrawable(R.drawable.serve_checkbox_checked);
                                    ImageUtils.setDrawableColor(checkedDrawable, BaseApplication.getCurrentColor());

                                    StateListDrawable drawable = new StateListDrawable();
                                    // A state list uses the first entry that matches, so the
                                    // checked state must be added before the empty state set,
                                    // which matches every state.
                                    drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
                                    drawable.addState(new int[]{}, nothingDrawable);

                                    checkBox.setButtonDrawable(drawable);

                                    boolean hasBeenCommittedTo = false;

                                    // A task counts as committed when any of the member's sign-ups
                                    // carries its id.
                                    for (ServeSignUp signUp : signUps) {
                                        if (signUp.getTaskId() == task.getId()) {
                                            hasBeenCommittedTo = true;
                                        }
                                    }

                                    // A checked task marks the member as committed; this path
                                    // never sets committed to false, since only a rescind does
                                    // that.
                                    if (hasBeenCommittedTo) {
                                        committed = true;
                                        checkBox.setChecked(true);
                                        taskStates.put(taskKey, 1);
                                    } else {
                                        checkBox.setChecked(false);
                                        taskStates.put(taskKey, 0);
                                    }

                                    // Each tap records the new checked state and refreshes the
                                    // button label.
                                    checkBox.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if (checkBox.isChecked()) {
                                                taskStates.put(taskKey, 1);
                                            } else {
                                                taskStates.put(taskKey, 0);
                                            }

                                            // Show the proper button text
                                            updateMenuItems();
                                        }
                                    });

                                    description.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // performClick toggles the box and runs its listener,
                                            // so tapping the description behaves like tapping the
                                            // box.
                                            checkBox.performClick();
                                        }
                                    });

                                    // Counts only rows that were actually inflated and added;
                                    // skipped tasks do not count.
                                    taskCount++;

                                    taskWrapper.addView(rowView);
                                }
                            }

                            // A null or empty task list, or rows that were all skipped, hide the
                            // wrapper.
                            if (taskCount == 0) {
                                // We have determined that this isn't actually a serve with tasks.
                                taskWrapper.setVisibility(View.GONE);
                            }

                            // If the serve has no tasks and this person is already in the signups, they committed generally
                            if (taskStates.size() == 0 && signUps.size() == 1 && signUps.get(0).getUserId() == currentPerson.getId()) {
                                committed = true;
                            }

                            updateMenuItems();

                            // The committed-people figure becomes the distinct user count from
                            // this load.
                            if (getView() != null) {
                                TextView peopleCommittedView = (TextView) getView().findViewById(R.id.serve_detail_people_committed_count);

                                if (peopleCommittedView != null) {
                                    peopleCommittedView.setText(String.valueOf(signUpUserIds.size()));
                                }
                            }

                            // Hides the progress shown by createTask for this load.
                            setProgressVisible(false);
                        }

                        public void onLoadError() {
                            // On failure only the progress indicator is hidden; the rows and state
                            // from the previous load are left as they were.
                            setProgressVisible(false);

                            // TODO: Show some error creating the tasks
                        }
                    },
                    new PagedCollectionLoader.PagedCollectionTaskFactory() {
                        public PagedCollectionTask<ServeSignUpCollection> createTask (int page, int itemsPerPage){
                            // Each page request shows progress; onItemsLoaded or onLoadError hides
                            // it.
                            setProgressVisible(true);
                            return new GetServeSignUpsTask(BaseApplication.getCurrentAccount(), new SimpleShareLocation(locationType, locationId), serve.getServeId(), page, itemsPerPage);
                        }
                    }
            );

            // Starts the first load as soon as the serve is set, so rows and counts fill in once
            // sign-ups arrive.
            signUpLoader.reload();
        }

        @Override
        protected void setupTypedViews(View view) {
            // All serve-specific view setup is delegated to setupAdditionalServeViews with the
            // root view that is passed in.
            setupAdditionalServeViews(view);
        }
    }
}
