/*
 * Composes a quick note and posts it to one or more members. onCreate reads the arguments and
 * seeds the adapter's checked map, which is the one shared record of recipients: the recipients
 * line, the check marks in the list and send all read it. In search mode each edit of the query
 * runs MemberSearchTask and refills the members list behind the adapter. send checks the message
 * and recipients, then runs CreateQuickNotesTask with a progress overlay that stays up until a
 * callback hides it. onStop cancels both tasks.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.QuickNotesMembersAdapter;
import org.mivaro.adapter.QuickNotesMembersAdapter$CheckedListener;
import org.mivaro.content.Person;
import org.mivaro.content.SearchItem;
import org.mivaro.content.SearchResults;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.CreateQuickNotesTask;
import org.mivaro.task.MemberSearchTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.KeyboardUtils;

/**
 * Writes a new quick note. Opened for one member (a profile, a need's or shared item's author) the
 * recipient is fixed; opened from the inbox (memberId -1) the member searches the location's
 * members and checks the recipients. Send posts the note to every chosen member with
 * CreateQuickNotesTask and closes the screen once it is sent.
 */
public class QuickNotesAddFragment extends Fragment implements QuickNotesMembersAdapter$CheckedListener {
    public static final String TAG = QuickNotesAddFragment.class.getSimpleName();

    private static final String MEMBER_ID_KEY = "key_member_id";
    private static final String MEMBER_NAME_KEY = "key_member_name";
    private static final String NOTE_KEY = "key_note";

    /**
     * memberId is -1 when the key is missing and stays 0 when there are no arguments at all.
     * Neither is above 0, so in both cases the screen opens in search mode.
     */
    private long memberId;
    private String memberName;
    private String note;

    /**
     * Backs the adapter's rows and is refilled in place by each search, so the adapter keeps the
     * same list object and only needs notifyDataSetChanged.
     */
    private final List<Person> members = new ArrayList<Person>();
    private QuickNotesMembersAdapter adapter;
    private TextView recipientsView;
    private EditText messageField;
    private View progressView;
    private MemberSearchTask searchTask;
    private CreateQuickNotesTask sendTask;

    /**
     * Passing a null note leaves the message field empty.
     */
    public static QuickNotesAddFragment newInstance(long memberId, String name) {
        return newInstanceWithNote(memberId, name, null);
    }

    /**
     * Like newInstance, with the message field prefilled.
     */
    public static QuickNotesAddFragment newInstanceWithNote(long memberId, String name, String note) {
        Bundle args = new Bundle();
        args.putLong(MEMBER_ID_KEY, memberId);
        args.putString(MEMBER_NAME_KEY, name);
        args.putString(NOTE_KEY, note);

        QuickNotesAddFragment fragment = new QuickNotesAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            memberId = args.getLong(MEMBER_ID_KEY, -1);
            memberName = args.getString(MEMBER_NAME_KEY);
            note = args.getString(NOTE_KEY);
        }
        // The adapter is given this fragment as its CheckedListener, so check changes reach
        // onCheckChanged.
        adapter = new QuickNotesMembersAdapter(members, this);
        // A given member is the recipient from the start.
        if (memberId > 0) {
            // The checked map is keyed by int and holds the name shown in the recipients line;
            // send widens the keys back to long.
            adapter.getChecked().put((int) memberId, memberName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_notes_add, container, false);

        progressView = view.findViewById(R.id.progress_wrapper);
        progressView.setVisibility(View.GONE);
        recipientsView = (TextView) view.findViewById(R.id.recipient_to);
        messageField = (EditText) view.findViewById(R.id.message);
        // On re-creation the EditText restores what the user typed, so the prefilled note is only
        // set on a first creation.
        if (savedInstanceState == null && note != null) {
            messageField.setText(note);
        }

        EditText searchField = (EditText) view.findViewById(R.id.search_query);
        ListView memberList = (ListView) view.findViewById(R.id.recipient_list);
        // With a fixed recipient there is nothing to search or check, so both the query field and
        // the list are hidden.
        if (memberId > 0) {
            searchField.setVisibility(View.GONE);
            memberList.setVisibility(View.GONE);
        } else {
            memberList.setAdapter(adapter);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit, so each keystroke starts a new search for the trimmed
                    // text. Typing a trailing space searches the same text again.
                    searchMembers(s.toString().trim());
                }
            });
        }
        // Fills the recipients line before any check changes, so a fixed recipient shows at once
        // and search mode starts with just the to label.
        onCheckChanged();

        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.add_quick_note);
        }
        return view;
    }

    /**
     * Shows the members matching the query. Each new query replaces the running search; members
     * already checked stay checked.
     */
    private void searchMembers(String query) {
        // Cancelling the previous search keeps a slower, older response from replacing the results
        // of the newest query.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        // An empty query clears the list without contacting the server.
        if (query.isEmpty()) {
            members.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // Always asks for the first page; later pages are not requested here.
        searchTask = new MemberSearchTask(getActivity(), 1);
        searchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                searchTask = null;
                members.clear();
                // A null result leaves the list empty, and results that are not Person items are
                // skipped.
                if (result != null) {
                    for (SearchItem item : ((SearchResults) result).getContent()) {
                        if (item instanceof Person) {
                            members.add((Person) item);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        searchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                // The current list stays as it was; only a toast reports the failure.
                searchTask = null;
                Toast.makeText(BaseApplication.getAppContext(), R.string.error_loading_search_results, Toast.LENGTH_SHORT).show();
            }
        });
        searchTask.execute(query);
    }

    /**
     * Shows the chosen recipients, in the order they were checked.
     */
    @Override
    public void onCheckChanged() {
        // With recipients 1 named Ann and 2 named Ben, the line reads the to label, a space, then
        // "Ann, Ben".
        recipientsView.setText(getString(R.string.to) + " " + TextUtils.join(", ", adapter.getChecked().values()));
    }

    private void send() {
        String message = messageField.getText().toString().trim();
        // The message is trimmed first, so text made only of spaces counts as empty.
        if (message.isEmpty()) {
            Toast.makeText(BaseApplication.getAppContext(), R.string.enter_message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (adapter.getChecked().isEmpty()) {
            Toast.makeText(BaseApplication.getAppContext(), R.string.no_member_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        List<Long> memberIds = new ArrayList<Long>();
        // The int keys of the checked map are widened to the long ids the send task takes.
        for (Integer id : adapter.getChecked().keySet()) {
            memberIds.add(id.longValue());
        }

        // An earlier send that is still running is cancelled before a new one is started.
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        // 0: a new note, not a reply.
        sendTask = new CreateQuickNotesTask(BaseApplication.getCurrentAccount(), message, 0, memberIds);
        sendTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                sendTask = null;
                progressView.setVisibility(View.GONE);
                // Anything but Boolean.TRUE, null included, counts as a failure, and the screen
                // stays open so the message can be sent again.
                if (!Boolean.TRUE.equals(result)) {
                    Toast.makeText(BaseApplication.getAppContext(), R.string.error_sending_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(BaseApplication.getAppContext(), R.string.message_sent, Toast.LENGTH_SHORT).show();
                // The result can arrive after the fragment has left its activity, when
                // getFragmentManager can no longer be used. The toast above still shows because it
                // uses the application context.
                if (isAdded()) {
                    KeyboardUtils.hideKeyboard(QuickNotesAddFragment.this, getActivity());
                    getFragmentManager().popBackStack();
                }
            }
        });
        sendTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                sendTask = null;
                progressView.setVisibility(View.GONE);
                Toast.makeText(BaseApplication.getAppContext(), R.string.error_sending_message, Toast.LENGTH_SHORT).show();
            }
        });
        sendTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                sendTask = null;
                progressView.setVisibility(View.GONE);
            }
        });
        // The overlay is shown just before execute and hidden again by whichever of the complete,
        // error or cancel callbacks runs.
        progressView.setVisibility(View.VISIBLE);
        sendTask.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels any search or send in progress, and a cancelled send is not
        // retried.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
    }
}
