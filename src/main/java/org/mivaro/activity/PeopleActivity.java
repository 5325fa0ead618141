/*
 * Shows a paged, name-sorted directory of church members: everyone, one group's members, or one
 * member's friends or family, chosen by the launching intent's "mode" extra. loadPage starts one
 * background task for the current mode. Its completion callback appends the returned page to
 * members, re-sorts the list and copies it into displayedMembers, which is the list the adapter
 * shows. Scrolling to the bottom asks for the next page only while every task field is null, so
 * those fields also mark a request in flight. A submitted or cleared search reloads from page 1
 * behind a full-screen spinner, and any page-1 response drops what was collected before; tapping
 * an entry opens that member's profile.
 */
package org.mivaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.table.pillarbiblefellowship.R;
import org.mivaro.adapter.MemberDirectoryAdapter;
import org.mivaro.content.Account;
import org.mivaro.content.FriendCollection;
import org.mivaro.content.MemberDirectoryItem;
import org.mivaro.content.Person;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.ChurchMemberFriendTask;
import org.mivaro.task.ChurchMemberTask;
import org.mivaro.task.GroupMemberTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;

public class PeopleActivity extends BaseActivity {
    /**
     * Tag given to the logger when a returned entry fails to map to a Person.
     */
    static final String LOG_TAG = PeopleActivity.class.getSimpleName();

    /**
     * Both counters are copied from the last response rather than from the request, and both stay
     * 0 until a load completes, so the scroll check 0 + 1 <= 0 fails and no further page is asked
     * for before the first arrives.
     */
    int currentPage = 0;
    int totalPages = 0;

    /**
     * Every entry collected across the loaded pages, kept sorted by NAME_ORDER; it is cleared only
     * when a response reports page 1.
     */
    ArrayList<MemberDirectoryItem> members = new ArrayList<>();
    /**
     * Handed to the adapter in onCreate; each completed load clears and refills this same instance
     * from members instead of assigning a new list.
     */
    ArrayList<MemberDirectoryItem> displayedMembers = new ArrayList<>();

    /**
     * Full-screen overlay used for page-1 loads; horizontalProgressWrapper is the thin bar shown
     * while a later page loads under a still visible list.
     */
    View progressWrapper;
    private View horizontalProgressWrapper;

    ListView listView;
    MemberDirectoryAdapter adapter;
    private SearchView searchView;

    /**
     * Each is set when its request starts and reset to null in its complete, error or matching
     * cancel callback, and the scroll listener reads all three being null as no request pending.
     */
    ChurchMemberTask churchMemberTask;
    ChurchMemberFriendTask churchMemberFriendTask;
    GroupMemberTask groupMemberTask;
    /**
     * Lowercased text from the search box, or null when no search is applied; the all-members and
     * group loads match it against lowercased names.
     */
    String searchQuery;
    /**
     * Set only by a completed load, so onResume keeps retrying page 1 after a first load that
     * failed or was cancelled.
     */
    boolean initialLoadDone;
    /**
     * True while the search action view is expanded; onQueryTextChange reloads on cleared text
     * only while this is set.
     */
    boolean searchActive;

    /**
     * Taken from the "mode" extra in onCreate and defaulting to ALL; decides which of the three
     * tasks loadPage starts.
     */
    DisplayMode displayMode;
    /**
     * memberId is used only by the friends and family load, groupId only by the group load (0
     * without the extra), and tag only by the all-members load.
     */
    private int memberId;
    private int groupId;
    private String tag;

    /**
     * Requests pageNum for the current display mode, cancelling any earlier request of the same
     * kind before replacing it. fullScreen picks the indicator: true for page-1 loads from
     * start-up or search, false for next pages driven by scrolling. Nothing is returned; the
     * callbacks update members, displayedMembers and the page counters, and the fullScreen value
     * captured here is what they use to hide the indicator again.
     */
    private void loadPage(int pageNum, boolean fullScreen) {
        if (displayMode == DisplayMode.ALL) {
            if (churchMemberTask != null) {
                churchMemberTask.cancel(true);
            }

            Account account = BaseApplication.getCurrentAccount();
            churchMemberTask = new ChurchMemberTask(account, pageNum);
            // Kept in a final local so the cancel listener can compare it with whatever the field
            // holds when the cancel arrives.
            final ChurchMemberTask task = churchMemberTask;
            // The server is asked for name order, yet the merged list is re-sorted locally after
            // every page anyway.
            churchMemberTask.setOrderBy("first_name,last_name");
            churchMemberTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(Object jsonData) {
                    JsonNode response = (JsonNode) jsonData;
                    churchMemberTask = null;
                    setLoadingState(false, fullScreen);

                    progressWrapper.setVisibility(View.GONE);
                    JsonNode dataNode = response.path("data");
                    JsonNode metaNode = response.path("meta");
                    // The meta block reports which page this was and how many exist; for example
                    // current_page 2 with total_page_count 5 lets scrolling request pages 3, 4 and
                    // 5 in turn.
                    currentPage = metaNode.path("current_page").getIntValue();
                    totalPages = metaNode.path("total_page_count").getIntValue();

                    // Clear if the new page is 1
                    if (currentPage == 1) {
                        // A page-1 response is a fresh listing (start-up, a new search or a
                        // cleared search), so earlier pages are dropped; the scroll to the top is
                        // posted so it runs after this callback has refreshed the adapter.
                        members.clear();
                        listView.post(new Runnable() {
                            public void run() {
                                listView.setSelection(0);
                            }
                        });
                    }

                    // Each element is mapped on its own; one that fails to deserialize is logged
                    // and skipped, and the rest of the page still loads.
                    Iterator<JsonNode> dataArray = dataNode.getElements();
                    ObjectMapper mapper = new ObjectMapper();
                    while (dataArray.hasNext()) {
                        JsonNode objectNode = dataArray.next();
                        Person person = null;
                        try {
                            JsonNode personNode = objectNode;
                            if (displayMode == DisplayMode.GROUP) {
                                personNode = objectNode.get("church_member");
                            }
                            person = mapper.readValue(personNode, Person.class);
                        } catch (IOException e) {
                            Logger.getInstance().logException(LOG_TAG, "", e);
                        }

                        if (person == null) {
                            continue;
                        }

                        int memberId = person.getId();

                        // Linear scan by id over everything collected so far, so an id that comes
                        // back again on a later page is added only once.
                        MemberDirectoryItem existingPerson = null;
                        for (MemberDirectoryItem item : members) {
                            if (item.getId() == memberId) {
                                existingPerson = item;
                                break;
                            }
                        }

                        // Filters again on the client: with query "ann", the name "Joanna Smith"
                        // lowercases to "joanna smith", which contains "ann" and is kept, while an
                        // entry with no name is dropped whenever a query is set.
                        boolean queryMatch = searchQuery == null || searchQuery.isEmpty()
                                || (person != null && person.getName() != null && person.getName().toLowerCase().contains(searchQuery));
                        if (existingPerson == null && queryMatch) {
                            members.add(person);
                        }
                    }

                    // The whole accumulated list is re-sorted, so entries from a new page can land
                    // anywhere in it, not only at the end.
                    Collections.sort(members, MemberDirectoryItem.NAME_ORDER);

                    // Display the full list
                    displayedMembers.clear();
                    displayedMembers.addAll(members);
                    adapter.notifyDataSetChanged();

                    initialLoadDone = true;
                }
            });
            // On failure the field is cleared so a later scroll can try again, and a short toast
            // is shown; members and the page counters keep their previous values.
            churchMemberTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                @Override
                public void onError(Object errorData, Exception exception) {
                    churchMemberTask = null;
                    setLoadingState(false, fullScreen);
                    Toast.makeText(BaseApplication.getAppContext(), getResources().getString(R.string.people_directory_error), Toast.LENGTH_SHORT).show();
                }
            });
            // cancel(true) above runs while the field still holds the old task, and the field is
            // reassigned straight after, so a cancel callback arriving later finds a different
            // task in the field.
            churchMemberTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                @Override
                public void onCancel() {
                    // A load that a newer one replaced leaves that one's state alone.
                    if (churchMemberTask != task) {
                        return;
                    }
                    churchMemberTask = null;
                    setLoadingState(false, fullScreen);
                }
            });

            // The search text goes to the server as the "all" parameter, and the name check above
            // then runs again on what comes back.
            if (searchQuery != null && !searchQuery.isEmpty()) {
                churchMemberTask.addParam("all", searchQuery);
            }

            // tag comes from the launching intent and stays the same for the activity's lifetime.
            if (tag != null) {
                churchMemberTask.addParam("tag", tag);
            }

            churchMemberTask.execute();
            // The indicator is shown after execute; every callback above hides it again using the
            // same fullScreen value.
            setLoadingState(true, fullScreen);
        }
        else if (displayMode == DisplayMode.GROUP) {
            if (groupMemberTask != null) {
                groupMemberTask.cancel(true);
            }

            Account account = BaseApplication.getCurrentAccount();
            // Group listing keyed by groupId from the intent; page handling below follows the
            // all-members branch step for step.
            groupMemberTask = new GroupMemberTask(account, pageNum, groupId);
            final GroupMemberTask task = groupMemberTask;
            groupMemberTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(Object jsonData) {
                    JsonNode response = (JsonNode) jsonData;
                    groupMemberTask = null;
                    setLoadingState(false, fullScreen);

                    progressWrapper.setVisibility(View.GONE);
                    JsonNode dataNode = response.path("data");
                    JsonNode metaNode = response.path("meta");
                    currentPage = metaNode.path("current_page").getIntValue();
                    totalPages = metaNode.path("total_page_count").getIntValue();

                    // Clear if the new page is 1
                    if (currentPage == 1) {
                        members.clear();
                        listView.post(new Runnable() {
                            public void run() {
                                listView.setSelection(0);
                            }
                        });
                    }

                    Iterator<JsonNode> dataArray = dataNode.getElements();
                    ObjectMapper mapper = new ObjectMapper();
                    while (dataArray.hasNext()) {
                        JsonNode objectNode = dataArray.next();
                        Person person = null;
                        try {
                            JsonNode personNode = objectNode;
                            // In group mode each element's "church_member" field, not the element
                            // itself, is what gets deserialized into a Person.
                            if (displayMode == DisplayMode.GROUP) {
                                personNode = objectNode.get("church_member");
                            }
                            person = mapper.readValue(personNode, Person.class);
                        } catch (IOException e) {
                            Logger.getInstance().logException(LOG_TAG, "", e);
                        }

                        if (person == null) {
                            continue;
                        }

                        int memberId = person.getId();

                        MemberDirectoryItem existingPerson = null;
                        for (MemberDirectoryItem item : members) {
                            if (item.getId() == memberId) {
                                existingPerson = item;
                                break;
                            }
                        }

                        // Same case-insensitive name filter as the all-members load, applied on
                        // top of the query sent to the server.
                        boolean queryMatch = searchQuery == null || searchQuery.isEmpty()
                                || (person != null && person.getName() != null && person.getName().toLowerCase().contains(searchQuery));
                        if (existingPerson == null && queryMatch) {
                            members.add(person);
                        }
                    }

                    Collections.sort(members, MemberDirectoryItem.NAME_ORDER);

                    // Display the full list
                    displayedMembers.clear();
                    displayedMembers.addAll(members);
                    adapter.notifyDataSetChanged();

                    initialLoadDone = true;
                }
            });
            groupMemberTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                @Override
                public void onError(Object errorData, Exception exception) {
                    groupMemberTask = null;
                    setLoadingState(false, fullScreen);
                    // Same handling as the all-members error, with the group-specific message.
                    Toast.makeText(BaseApplication.getAppContext(), getResources().getString(R.string.group_directory_error), Toast.LENGTH_SHORT).show();
                }
            });
            groupMemberTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                @Override
                public void onCancel() {
                    // Mirrors the all-members guard: a cancel from the replaced group task must
                    // not clear the newer task's field or hide its indicator.
                    if (groupMemberTask != task) {
                        return;
                    }
                    groupMemberTask = null;
                    setLoadingState(false, fullScreen);
                }
            });

            if (searchQuery != null && !searchQuery.isEmpty()) {
                try {
                    // The group task takes the search as a raw "query=" entry in its parameter
                    // list, so the text is URL-encoded here; for example "ann lee" becomes
                    // query=ann+lee.
                    groupMemberTask.queryParams.add(String.format("%s=%s", "query", URLEncoder.encode(searchQuery, "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always available; the query is simply left out otherwise
                }
            }

            groupMemberTask.execute();
            setLoadingState(true, fullScreen);
        }
        else {
            // FRIENDS_ONLY and FAMILY_ONLY share one task whose two flags are passed as opposites:
            // friends mode gives true then false, family mode false then true.
            boolean friendsOnly = displayMode == DisplayMode.FRIENDS_ONLY;
            
            if (churchMemberFriendTask != null) {
                churchMemberFriendTask.cancel(true);
            }
            // memberId is the member named in the intent, or the signed-in member by default.
            churchMemberFriendTask = new ChurchMemberFriendTask(BaseApplication.getCurrentAccount(), pageNum, memberId, friendsOnly, !friendsOnly, 100);
            
            churchMemberFriendTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(Object jsonData) {
                    // This task already yields a FriendCollection with page numbers and items, so
                    // no JSON mapping, duplicate check or name filter happens in this branch.
                    FriendCollection response = (FriendCollection) jsonData;
                    churchMemberFriendTask = null;
                    setLoadingState(false, fullScreen);

                    progressWrapper.setVisibility(View.GONE);
                    currentPage = response.getCurrentPage();
                    totalPages = response.getTotalPageCount();

                    // Clear if the new page is 1
                    if (currentPage == 1) {
                        members.clear();
                        listView.post(new Runnable() {
                            public void run() {
                                listView.setSelection(0);
                            }
                        });
                    }

                    // Items are appended as given, then the combined list is sorted like in the
                    // other modes.
                    members.addAll(response.getItems());
                    Collections.sort(members, MemberDirectoryItem.NAME_ORDER);

                    // Display the full list
                    displayedMembers.clear();
                    displayedMembers.addAll(members);
                    adapter.notifyDataSetChanged();

                    initialLoadDone = true;
                }
            });
            churchMemberFriendTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                @Override
                public void onError(Object errorData, Exception exception) {
                    churchMemberFriendTask = null;
                    setLoadingState(false, fullScreen);
                    Toast.makeText(BaseApplication.getAppContext(), getResources().getString(R.string.people_directory_error), Toast.LENGTH_SHORT).show();
                }
            });
            churchMemberFriendTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                @Override
                public void onCancel() {
                    churchMemberFriendTask = null;
                    setLoadingState(false, fullScreen);
                }
            });

            churchMemberFriendTask.execute();
            setLoadingState(true, fullScreen);
        }
    }

    /**
     * Lowercased so it compares directly with lowercased names; null when the menu has not created
     * the search view yet.
     */
    final String getSearchString() {
        return searchView != null && searchView.getQuery() != null ? searchView.getQuery().toString().toLowerCase() : null;
    }
    
    /**
     * Toggles one of two indicators. Full-screen mode hides the list behind progressWrapper; the
     * other mode only shows or hides the thin bar and leaves the list in place so scrolling can go
     * on.
     */
    public final void setLoadingState(boolean loading, boolean fullScreen) {
        if (fullScreen) {
            if (loading) {
                listView.setVisibility(View.GONE);
                progressWrapper.setVisibility(View.VISIBLE);
                // Returning true consumes touches that land on the overlay, so they do not reach
                // views behind it while page 1 loads.
                progressWrapper.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            else {
                listView.setVisibility(View.VISIBLE);
                progressWrapper.setVisibility(View.GONE);
                // Returning false lets touches on the hidden overlay pass on again.
                progressWrapper.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }
        else {
            if (loading) {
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
        // Extras are read only when the intent carries some; memberId defaults to the signed-in
        // member and groupId to 0.
        if (getIntent().getExtras() != null) {
            displayMode = (DisplayMode) getIntent().getSerializableExtra("mode");
            memberId = getIntent().getIntExtra("memberId", BaseApplication.getCurrentAccount().getMember().getId());
            groupId = getIntent().getIntExtra("groupId", 0);
            tag = getIntent().getStringExtra("tag");
        }

        // A missing mode, with or without other extras, falls back to the full directory for the
        // signed-in member.
        if (displayMode == null) {
            displayMode = DisplayMode.ALL;
            memberId = BaseApplication.getCurrentAccount().getMember().getId();
        }

        setContentView(R.layout.activity_people);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.logo_actionbar);
        getActionBar().setLogo(R.drawable.logo_actionbar);

        progressWrapper = findViewById(R.id.progress_wrapper);
        horizontalProgressWrapper = findViewById(R.id.progress_horizontal_wrapper);

        //Create adapter
        listView = (ListView) findViewById(R.id.list_view);
        // The adapter works from displayedMembers, which the load callbacks refill.
        adapter = new MemberDirectoryAdapter(displayedMembers, this);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // canScrollVertically(1) is false once the list is at the bottom. onScroll fires
                // repeatedly, so no further page is requested while any page request is pending.
                // For example, currentPage 2 of 3 loads page 3, and at 3 of 3 nothing more is
                // loaded.
                if (!listView.canScrollVertically(1)) {
                    if (currentPage + 1 <= totalPages && churchMemberTask == null
                            && groupMemberTask == null && churchMemberFriendTask == null) {
                        loadPage(currentPage + 1, false);
                    }
                }
            }
        });

        //Add item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Launch the user's profile
                MemberDirectoryItem listItem = (MemberDirectoryItem) listView.getItemAtPosition(position);
                // The tapped entry's id is both the analytics id and the "memberId" extra that
                // ProfileActivity receives.
                int memberId = listItem.getId();

                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("object", "Member");
                eventParams.put("id", memberId);
                TableAnalytics.trackEvent(null, "Church Directory", "View Profile", eventParams);

                Intent intent = new Intent(PeopleActivity.this, ProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("memberId", memberId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.people, menu);

        // Set up search functionality
        final MenuItem actionSearch = menu.findItem(R.id.action_search);
        // The action view may be null, in which case no query listener is attached, while the
        // expand and collapse handling below is still set up.
        this.searchView = (SearchView) actionSearch.getActionView();
        if (searchView != null) {
            // The box starts expanded with no submit button, so a search runs from the keyboard's
            // submit action.
            searchView.setIconifiedByDefault(false);
            searchView.setSubmitButtonEnabled(false);
            searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Perform search
                    searchQuery = getSearchString();
                    // A new query always restarts at page 1 with the full-screen spinner, and the
                    // page-1 response clears the earlier results.
                    loadPage(1, true);

                    // Hide onscreen search keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is dismissed through the window token of whichever view has
                    // focus.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // User may delete search query
                    if (searchActive && searchQuery != null && !searchQuery.isEmpty() && s.isEmpty()) {
                        // For example, after "ann" was submitted, deleting the text to empty while
                        // search is open resets the query and reloads everyone.
                        searchQuery = null;
                        loadPage(1, true);
                    }
                    // Typing alone never loads anything; returning false leaves the default
                    // handling to the SearchView.
                    return false;
                }
            });
        }

        actionSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                TableAnalytics.trackEvent(null, "Church Directory", "Search", null);
                // Expanding only marks search as active; nothing loads until text is submitted.
                searchActive = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                searchActive = false;
                // Collapsing drops an applied query and reloads unfiltered; if none was submitted,
                // the current list stays as it is.
                if (searchQuery != null && !searchQuery.isEmpty()) {
                    searchQuery = null;
                    loadPage(1, true);
                }
                return true;
            }
        });

        // The friends and family load never sends or applies searchQuery, so the search action is
        // hidden in those modes.
        if (displayMode == DisplayMode.FAMILY_ONLY || displayMode == DisplayMode.FRIENDS_ONLY) {
            actionSearch.setVisible(false);
        }

        // Display the menu
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        TableAnalytics.trackEvent(null, "View", "Church Directory", null);

        // Runs on every resume until one load has completed, which covers the first start and a
        // first load that failed or was cancelled.
        if (!initialLoadDone) {
            loadPage(1, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pending all-members and group requests are cancelled on stop; their cancel listeners
        // reset the task fields and indicators, so a later resume or scroll can start a new
        // request.
        if (churchMemberTask != null) {
            churchMemberTask.cancel(true);
        }

        if (groupMemberTask != null) {
            groupMemberTask.cancel(true);
        }
    }

    /**
     * ALL uses the church member task, GROUP the group member task, and FRIENDS_ONLY and
     * FAMILY_ONLY share the friend task.
     */
    public enum DisplayMode {
        ALL, FRIENDS_ONLY, FAMILY_ONLY, GROUP
    }
}
