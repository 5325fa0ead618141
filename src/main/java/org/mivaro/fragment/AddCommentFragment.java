/*
 * Shows the comment thread of one assignment above a text box that either adds a new comment or
 * edits an existing one. onCreate finds the assignment from the arguments: it looks in the current
 * share location's stream first, then falls back to the selected item. onCreateView then
 * configures the CommentListView and wires the submit button to an AddEditCommentTask. When that
 * task completes, it updates the assignment's count and comment list, notifies the host activity
 * and pops the fragment. Paging state survives view recreation because it is copied out of the
 * previous list view before that view is replaced. onStop cancels both list loading and any
 * running submit.
 */
package org.mivaro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.Comment;
import org.mivaro.content.ContentType;
import org.mivaro.content.Person;
import org.mivaro.listener.OnCommentsUpdatedListener;
import org.mivaro.task.AddEditCommentTask;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.CommentListView;
import org.mivaro.widget.CommentListView$OnCommentsLoadedListener;

public class AddCommentFragment extends Fragment implements CommentListView$OnCommentsLoadedListener {
    /**
     * Log tag for the debug message written when no progress view exists.
     */
    public static final String TAG = AddCommentFragment.class.getSimpleName();

    EditText commentEditText;
    private TextView commentCountView;
    TextView characterCountView;
    Assignment assignment;
    private Person member;
    private View progressView;

    AddEditCommentTask commentTask;
    OnCommentsUpdatedListener commentsUpdatedListener;
    /**
     * Null means add mode. It is set only when the arguments carry "comment_to_edit", which
     * switches submit to editing that comment and enables prefilling.
     */
    Long commentToEditId;
    /**
     * Set only by the list view's loaded callback, and never reset. It is separate from the local
     * flag of the same name in onCreateView.
     */
    private boolean commentsLoaded;

    private CommentListView commentListView;
    private boolean requestMoreClicked;
    /**
     * Paging state is seeded from the arguments and later copied back from the old list view
     * whenever the view is rebuilt.
     */
    private int currentPage = 0;
    private int totalPageCount = 0;
    private boolean initialCommentRequest = true;
    private ArrayList<Comment> comments = new ArrayList<>();

    /**
     * onCreate later derives initialCommentRequest as the inverse of requestingMorePage, so
     * passing true starts the list in "more pages" mode.
     */
    public static AddCommentFragment newInstanceForPage(int currentPage, int pageCount,
                                                        boolean requestingMorePage, String extraContentType, long extraAssignmentId) {
        AddCommentFragment fragment = new AddCommentFragment();
        Bundle args = new Bundle();
        args.putBoolean("request_more_clicked", requestingMorePage);
        args.putInt("current_page", currentPage);
        args.putInt("total_page_count", pageCount);
        args.putLong("extra_assignment_id", extraAssignmentId);
        args.putString("extra_content_type", extraContentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No paging keys are stored, so onCreate reads the Bundle defaults: page 0, page count 0,
     * more-clicked false, and therefore initial request true.
     */
    public static AddCommentFragment newInstance(String extraContentType, long extraAssignmentId) {
        Bundle args = new Bundle();
        args.putLong("extra_assignment_id", extraAssignmentId);
        args.putString("extra_content_type", extraContentType);
        AddCommentFragment fragment = new AddCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shut myself down
     */
    final void closeFragment() {

        // Once the fragment is detached, getActivity() is null and nothing is popped or hidden.
        if (getActivity() != null) {
            // Pop myself off of the stack
            getActivity().getFragmentManager().popBackStack();

            // Close the keyboard
            if (getView() != null) {
                // Hiding the keyboard needs the view's window token, which is why it is skipped
                // when no view exists.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Copies the text of the first list comment whose id matches commentToEditId into the input.
     * If nothing matches, the input is left as it was.
     */
    private void prefillCommentText() {
        ArrayList<Comment> comments = commentListView.getComments();
        for (Comment comment : comments) {
            if (comment.getId() == commentToEditId) {
                commentEditText.setText(comment.getComment());
                break;
            }
        }
    }

    private void setupCommentListView(View v) {
        if (commentListView != null) {
            comments = new ArrayList<>(commentListView.getComments());
            requestMoreClicked = commentListView.getRequestMoreClicked();
            initialCommentRequest = commentListView.getInitialCommentRequest();
            currentPage = commentListView.getCurrentPage();
            totalPageCount = commentListView.getTotalPageCount();
        }

        commentListView = (CommentListView) v.findViewById(R.id.comments_list);
        commentListView.setOnCommentsLoadedListener(this);
        commentListView.setComments(comments);
        commentListView.setProgressView(progressView);
        commentListView.setInitialCommentRequest(initialCommentRequest);
        commentListView.setRequestMoreClicked(requestMoreClicked);
        commentListView.setCurrentPage(currentPage);
        commentListView.setTotalPageCount(totalPageCount);
        commentListView.setContentType(assignment.getType());
        commentListView.setContentAssignmentId(assignment.getId());
        commentListView.choiceModeLocked = true;
        commentListView.bindPerson(member);
    }

    /**
     * The list view can report loading during onCreateView, before commentEditText has been
     * assigned. In that case only the flag is set, and the check at the end of onCreateView does
     * the prefill instead.
     */
    @Override
    public final void onCommentsLoaded() {
        commentsLoaded = true;
        // Comments are loaded, so prefill the comment text for editing purposes
        if (commentToEditId != null && commentEditText != null) {
            prefillCommentText();
        }
    }

    /**
     * progressView exists only after onCreateView has found the progress wrapper. Before that, the
     * call just logs and returns.
     */
    public final void setProgressVisible(boolean isProgressVisible) {
        if (progressView == null) {
            Logger.getInstance().debug(TAG, "Progress spinner not defined");
            return;
        }
        progressView.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Host activity must implement comment updated listeners
        try {
            // Failing fast here means the completion handler can always treat the host as an
            // OnCommentsUpdatedListener, until onDetach clears it.
            commentsUpdatedListener = (OnCommentsUpdatedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCommentsUpdatedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // member stays null without a current account; it is passed to the list view's bindPerson
        // as is.
        Account account = BaseApplication.getCurrentAccount();
        if (account != null)
            member = account.getMember();

        Bundle args = getArguments();

        // Without arguments, assignment stays null; onCreateView sees the missing arguments and
        // closes the fragment.
        if (args == null) {
            return;
        }

        currentPage = args.getInt("current_page");
        totalPageCount = args.getInt("total_page_count");
        requestMoreClicked = args.getBoolean("request_more_clicked");
        initialCommentRequest = !args.getBoolean("request_more_clicked");


        // The containsKey check keeps add mode when the key is absent. Reading it unconditionally
        // would yield 0 and wrongly switch to edit mode.
        if (args.containsKey("comment_to_edit")) {
            commentToEditId = args.getLong("comment_to_edit");
        }

        // These asserts only run when Java assertions are enabled. Otherwise execution continues
        // with the -1 default or a null type string.
        long assignmentId = args.getLong("extra_assignment_id", -1);
        assert assignmentId != -1;
        String strType = args.getString("extra_content_type");
        assert strType != null;
        ContentType type = ContentType.fromString(strType);

        assignment = BaseApplication.getCurrentShareLocation().getStream().findAssignment(type, assignmentId);

        // Fall back to the selected item if it matches
        if (assignment == null) {
            // The selected item is used only when both its id and its content type match the
            // requested ones.
            Assignment selectedItem = BaseApplication.getSelectedItem();
            if (selectedItem != null && selectedItem.getId() == assignmentId
                    && selectedItem.getType().equals(type)) {
                assignment = selectedItem;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_comment, container, false);
        // When the view, activity or arguments are missing, the fragment pops itself but still
        // returns the inflated view, which may be null.
        if (v == null || getActivity() == null || getArguments() == null) {
            closeFragment();
            return v;
        }
        if (assignment == null) {
            Toast.makeText(BaseApplication.getAppContext(), R.string.comment_no_item_selected, Toast.LENGTH_SHORT).show();
            closeFragment();
            return v;
        }

        // Shadows the field. It records only whether the assignment already carried cached
        // comments and decides the resetPaging call below.
        boolean commentsLoaded = true;
        // Use the assignment's comments if present, otherwise fall back and make a request
        if (assignment.getComments() != null && assignment.getComments().size() > 0) {
            // The assignment's own list is handed to the list view, not a copy.
            comments = assignment.getComments();
        } else {
            commentsLoaded = false;
            comments = new ArrayList<>();
        }

        progressView = v.findViewById(R.id.progress_wrapper);

        // setup comment listview
        if (commentListView != null) {
            comments = new ArrayList<>(commentListView.getComments());
            requestMoreClicked = commentListView.getRequestMoreClicked();
            initialCommentRequest = commentListView.getInitialCommentRequest();
            currentPage = commentListView.getCurrentPage();
            totalPageCount = commentListView.getTotalPageCount();
        }

        commentListView = (CommentListView) v.findViewById(R.id.comments_list);
        commentListView.setOnCommentsLoadedListener(this);
        commentListView.setComments(comments);
        commentListView.setProgressView(progressView);
        commentListView.setInitialCommentRequest(initialCommentRequest);
        commentListView.setRequestMoreClicked(requestMoreClicked);
        commentListView.setCurrentPage(currentPage);
        commentListView.setTotalPageCount(totalPageCount);
        commentListView.setContentType(assignment.getType());
        commentListView.setContentAssignmentId(assignment.getId());
        commentListView.choiceModeLocked = true;
        commentListView.bindPerson(member);
        // resetPaging runs only when the assignment had no cached comments. With cached comments,
        // the list keeps the paging set above.
        if (!commentsLoaded) {
            commentListView.resetPaging();
        }

        // header bits
        commentCountView = (TextView) v.findViewById(R.id.comments_comment);
        // With a count of 0 the header is not touched, so the layout's default text remains. A
        // count of 3 gives the comments label, a bullet and "3", separated by spaces.
        int count = assignment.getCommentCount();
        if (count > 0) {
            String headerString = String.format("%s %s %s", getResources().getString(R.string.comments), getResources().getString(R.string.bullet), count);
            commentCountView.setText(headerString);
        }

        // edit text
        commentEditText = (EditText) v.findViewById(R.id.add_comment_edit_text);
        // Focusing the input here lets onResume bring up the soft keyboard.
        commentEditText.requestFocus();
        Button cancelButton = (Button) v.findViewById(R.id.add_comment_cancel_button);
        Button submitButton = (Button) v.findViewById(R.id.add_comment_submit_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Map<String, Object> metrics = new HashMap<String, Object>();

                if (assignment != null && assignment.getContentTypeName() == ContentType.LESSON.toString()) {
                    metrics.put("subtype", "Sermon");
                }

                // Track the create comment action.
                TableAnalytics.trackEvent(assignment, "Comment", "Create Comment Submit", metrics);

                String commentText = null;

                if (commentEditText != null && commentEditText.getText() != null) {
                    commentText = commentEditText.getText().toString();
                }

                // Empty input only shows an error toast; no request is sent and the fragment stays
                // open.
                if (commentText == null || commentText.isEmpty()) {
                    Toast.makeText(BaseApplication.getAppContext(), R.string.comment_add_no_text_error, Toast.LENGTH_SHORT).show();
                } else {
                    // A previous task still running is cancelled so that only the latest submit
                    // can report back.
                    if (commentTask != null) {
                        commentTask.cancel(true);
                    }

                    // The four-argument constructor creates a comment; the five-argument one also
                    // passes the id of the comment to edit.
                    if (commentToEditId == null) {
                        commentTask = new AddEditCommentTask(BaseApplication.getCurrentShareLocation(), assignment.getType(),
                                assignment.getId(), commentText);
                    } else {
                        commentTask = new AddEditCommentTask(BaseApplication.getCurrentShareLocation(), assignment.getType(),
                                assignment.getId(), commentText, commentToEditId);
                    }

                    commentTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                        @Override
                        public final void onTaskComplete(Object result) {
                            Comment newComment = (Comment) result;
                            setProgressVisible(false);
                            Toast.makeText(BaseApplication.getAppContext(), commentToEditId == null ? R.string.comment_added : R.string.comment_updated, Toast.LENGTH_SHORT).show();
                            if (commentsUpdatedListener != null) {
                                commentsUpdatedListener.onCommentsUpdated();
                            }

                            // reflect change in state
                            if (assignment != null) {
                                // Only add mode raises the count by one; an edit leaves the count
                                // unchanged.
                                if (commentToEditId == null) {
                                    assignment.incrementCommentCount(1);
                                }
                                // Replace the existing comment or append the new one
                                int index = assignment.comments.indexOf(newComment);
                                if (index < 0) {
                                    assignment.comments.add(newComment);
                                } else {
                                    assignment.comments.set(index, newComment);
                                }
                            }
                            closeFragment();
                        }
                    });
                    // Any failure hides the progress view, shows a generic "server could not be
                    // reached" message and closes the fragment, which discards the typed text.
                    commentTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                        @Override
                        public final void onError(Object data, Exception exception) {
                            setProgressVisible(false);
                            Toast.makeText(getActivity(), getString(R.string.server_could_not_be_reached), Toast.LENGTH_SHORT).show();
                            closeFragment();
                        }
                    });
                    // The progress view is shown only after the task has been started; both the
                    // success and error handlers hide it again.
                    commentTask.execute();
                    setProgressVisible(true);
                }
            }
        });

        characterCountView = (TextView) v.findViewById(R.id.comment_character_count);
        // The starting counter uses the character_count string with 0 of 500, while later updates
        // use serve_character_count.
        characterCountView.setText(String.format(BaseApplication.getAppContext().getResources().getString(R.string.character_count),
                0, 500));

        // The LengthFilter truncates any input beyond 500 characters, so the counter never shows
        // more than 500 of 500.
        commentEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each change and shows the current length. For example, typing "hello"
                // into an empty box shows 5 of 500.
                characterCountView.setText(String.format(BaseApplication.getAppContext().getResources().getString(R.string.serve_character_count),
                        s.length(), 500));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Comments were previously loaded
        if (this.commentsLoaded && commentToEditId != null) {
            prefillCommentText();
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The completion handler checks this field for null, so a submit that finishes after
        // detach does not call into the old activity.
        commentsUpdatedListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The early returns in onCreateView can leave assignment or the list view unset; in that
        // case there is nothing to refresh.
        if (assignment == null || commentListView == null) {
            return;
        }

        // Rebinds the list on every resume to the assignment's collection, which a successful
        // submit may have changed.
        commentListView.setComments(assignment.getComments());

        // Reload the comments when none are cached
        if (!commentsLoaded) {
            // A reload happens only when the list never reported loading and the assignment still
            // has no cached comments.
            if ((assignment.getComments() == null) || assignment.getComments().isEmpty()) {
                commentListView.resetPaging();
                // Refresh the comment count header
                int count = assignment.getCommentCount();
                // isAdded guards getResources(), which needs the fragment to be attached.
                if (count > 0 && isAdded()) {
                    String headerString = String.format("%s %s %s", getResources().getString(R.string.comments), getResources().getString(R.string.bullet), count);
                    commentCountView.setText(headerString);
                }
            }
        }

        if (commentEditText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is requested implicitly, and only while the input kept the focus it was
            // given in onCreateView.
            imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels list loading and any pending submit. commentTask is cleared so that the next
        // submit creates a new task.
        if (commentListView!=null) {
            commentListView.cancelCommentTask();
        }
        if (commentTask != null) {
            commentTask.cancel(true);
            commentTask = null;
        }
    }
}
