/*
 * Exercises search, the people and groups directories, group pages, and viewing and editing
 * profiles through Robolectric, signed in as seeded members. Screens are reached the way a member
 * would reach them. Options menus are built into a RoboMenu and items selected, search views are
 * attached to the content view and submitted, and dialogs are read through ShadowDialog after
 * idling. follow picks up each activity that was started. Assertions read adapter items
 * (SearchItem, MemberDirectoryItem, Group) rather than row views, and check server records through
 * server.items. Tests that change records undo the change in finally blocks through call, so later
 * tests see the seeded data.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.activity.GroupActivity;
import org.mivaro.activity.GroupsDirectoryActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.NotificationsActivity;
import org.mivaro.activity.PeopleActivity;
import org.mivaro.activity.PeopleDirectoryActivity;
import org.mivaro.activity.PrayerDetailActivity;
import org.mivaro.activity.ProfileActivity;
import org.mivaro.activity.QuickNotesActivity;
import org.mivaro.activity.SearchActivity;
import org.mivaro.activity.SharedItemDetailActivity;
import org.mivaro.adapter.SearchPagerAdapter;
import org.mivaro.content.Assignment;
import org.mivaro.content.Group;
import org.mivaro.content.MemberDirectoryItem;
import org.mivaro.content.SearchItem;
import org.mivaro.fragment.EditProfileFragment;
import org.mivaro.fragment.QuickNotesAddFragment;
import org.mivaro.utils.BaseApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.table.pillarbiblefellowship.R;

/** Search, the church and group directories, groups and profiles, as members use them. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest extends AppTest {

    /**
     * Sixteen extra prayers containing lantern are posted so that the query e returns enough
     * prayers for the prayer section to page. One adapter interleaves section headers and results,
     * so positions count headers too.
     */
    @Test
    public void searchContentShowsEachSectionLoadsMoreAndOpensTheDetail() throws Exception {
        String token = signIn("tom@example.com", "tom123").getAccessToken();
        addPrayers(token, 16, "lantern");
        try {
            SearchActivity search = search("e");
            ListView list = list(search, 0);
            List<String> rows = rows(list);
            assertEquals(Arrays.asList("Prayers", "Teachings", "Needs", "Topics", "Shared items"), headers(list));
            int teachings = rows.indexOf("Teachings");
            assertEquals("Load more", rows.get(teachings - 1));
            // Teachings at 17 means the Prayers header at 0, prayers at 1 to 15 and Load more at
            // 16, so the first batch holds 15 prayers.
            assertEquals(17, teachings);
            // The need comes right after its header and appears only once in the whole list.
            assertEquals(rows.indexOf("Needs") + 1, rows.indexOf("Set up for the Sunday lunch"));
            assertEquals(rows.lastIndexOf("Set up for the Sunday lunch"), rows.indexOf("Set up for the Sunday lunch"));
            // Shared items is the last section and lists exactly these two items, in this order.
            assertEquals(Arrays.asList("Cordless drill to borrow", "Bookshelf to give away"), rows.subList(rows.indexOf("Shared items") + 1, rows.size()));

            // Clicking Load more fetches the rest of the prayers in place. The wait ends when that
            // row is gone, and the five headers must still be in the same order.
            click(list, teachings - 1);
            waitFor(() -> !rows(list).contains("Load more"));
            List<String> more = rows(list);
            assertEquals(Arrays.asList("Prayers", "Teachings", "Needs", "Topics", "Shared items"), headers(list));
            // An index past 17 shows that the prayer section grew, and a seeded prayer now appears
            // above Teachings.
            assertTrue(more.indexOf("Teachings") > 17);
            assertTrue(more.subList(0, more.indexOf("Teachings")).contains("Pray for wisdom as I look for a new job."));
            // The first teaching sits right after its header, so header+2 is the second teaching.
            assertEquals("Freedom in Christ", more.get(more.indexOf("Teachings") + 2));

            // Position 1 is the first prayer, right after the Prayers header. The detail's
            // assignment id must equal that adapter item's id.
            click(list, 1);
            PrayerDetailActivity prayer = follow(search, PrayerDetailActivity.class);
            assertEquals(((Assignment) list.getAdapter().getItem(1)).getId(), assignmentId(prayer));
            // The position is looked up again because the list has grown.
            int drill = rows(list).indexOf("Cordless drill to borrow");
            click(list, drill);
            SharedItemDetailActivity shared = follow(search, SharedItemDetailActivity.class);
            // A shared item opens its own detail screen, here with assignment 607.
            assertEquals(607, assignmentId(shared));
        } finally {
            // The added prayers are deleted even when an assertion fails, so later searches see
            // the seeded count.
            deletePrayers(token, "lantern");
        }
    }

    /**
     * The query lee matches exactly one member on the people tab, which is pager page 1, and
     * tapping it opens that profile.
     */
    @Test
    public void searchPeopleOpensTheProfile() {
        signIn("tom@example.com", "tom123");
        SearchActivity search = search("lee");
        // Both the tab click and the setCurrentItem in tab() select page 1.
        search.findViewById(R.id.people_tab).performClick();
        ListView people = list(search, 1);
        assertEquals(Arrays.asList("Sara Lee"), rows(people));
        click(people, 0);
        ProfileActivity profile = follow(search, ProfileActivity.class);
        waitFor(() -> "Sara Lee".equals(text(profile, R.id.name)));
    }

    /**
     * When a query matches nothing, both tabs have empty adapters and their empty views read No
     * results found.
     */
    @Test
    public void aSearchWithoutMatchesSaysSo() {
        signIn("tom@example.com", "tom123");
        SearchActivity search = search("xylophone");
        assertEquals(0, list(search, 0).getAdapter().getCount());
        assertEquals("No results found.", emptyText(search, 0));
        assertEquals(0, list(search, 1).getAdapter().getCount());
        assertEquals("No results found.", emptyText(search, 1));
    }

    /**
     * Filters the church directory through the search view from the directory's menu, then opens
     * the remaining profile. Tapping the music tag in its interests opens a new directory filtered
     * to members holding that tag.
     */
    @Test
    public void churchDirectorySearchesOpensAProfileAndFiltersByItsTag() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        feed.findViewById(R.id.people_directory).performClick();
        PeopleDirectoryActivity directory = follow(feed, PeopleDirectoryActivity.class);
        ListView list = (ListView) directory.findViewById(R.id.people_directory_list_view);
        waitFor(() -> names(list).containsAll(Arrays.asList("Grace Miller", "Sara Lee", "Tom Baker")));

        type(directory, (SearchView) menu(directory).findItem(R.id.action_search).getActionView(), "Miller");
        waitFor(() -> names(list).equals(Arrays.asList("Grace Miller")));
        // shadowOf(list).performItemClick(0) runs the list's item listener for the only remaining
        // row.
        shadowOf(list).performItemClick(0);
        ProfileActivity grace = follow(directory, ProfileActivity.class);
        waitFor(() -> "music".equals(text(grace, R.id.interests)));

        // tapTag calls the ClickableSpan over the word directly, as a touch on it would.
        tapTag(grace, R.id.interests, "music");
        PeopleDirectoryActivity tagged = follow(grace, PeopleDirectoryActivity.class);
        ListView byTag = (ListView) tagged.findViewById(R.id.people_directory_list_view);
        waitFor(() -> byTag.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Grace Miller"), names(byTag));
    }

    /**
     * The filter dialog offers campuses and categories. Choosing one category and one campus
     * narrows the three groups to two, and the search then narrows within that result.
     */
    @Test
    public void groupsDirectorySearchesFiltersAndOpensAGroupWithItsMembers() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        feed.findViewById(R.id.groups_directory).performClick();
        GroupsDirectoryActivity directory = follow(feed, GroupsDirectoryActivity.class);
        ListView list = (ListView) directory.findViewById(R.id.group_directory_list_view);
        // Categories load separately from the groups, so both are awaited before the menu is used.
        waitFor(() -> list.getAdapter().getCount() == 3 && directory.getGroupCategories() != null);
        assertEquals(Arrays.asList("Choir", "Prayer Team", "Young Adults"), groupNames(list));

        Menu menu = menu(directory);
        directory.onOptionsItemSelected(menu.findItem(R.id.filter));
        AlertDialog filter = latestDialog();
        LinearLayout campuses = (LinearLayout) filter.findViewById(R.id.campus_container);
        assertEquals(Arrays.asList("All", "Downtown Campus"), labels(campuses));
        LinearLayout categories = (LinearLayout) filter.findViewById(R.id.category_container);
        assertEquals(Arrays.asList("Bible Study", "Prayer"), labels(categories));
        categories.getChildAt(0).findViewById(R.id.item_checkbox).performClick();
        campuses.getChildAt(1).findViewById(R.id.item_checkbox).performClick();
        // Checking a specific campus clears the All box.
        assertFalse(((CheckBox) campuses.getChildAt(0).findViewById(R.id.item_checkbox)).isChecked());
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> groupNames(list).equals(Arrays.asList("Choir", "Young Adults")));

        // The search keeps the active filter, so one group is left.
        type(directory, (SearchView) menu.findItem(R.id.action_search).getActionView(), "young");
        waitFor(() -> groupNames(list).equals(Arrays.asList("Young Adults")));
        shadowOf(list).performItemClick(0);
        GroupActivity group = follow(directory, GroupActivity.class);
        // The group details arrive after the activity starts, so the name and the tags are
        // awaited.
        waitFor(() -> "Young Adults".equals(text(group, R.id.name)) && "bible study".equals(text(group, R.id.tags)));
        assertEquals("Thursdays 7pm", text(group, R.id.time_text));
        assertEquals("Downtown Campus", text(group, R.id.campus_text));
        assertEquals("Bible Study", text(group, R.id.group_type_text));
        assertTrue(text(group, R.id.address_text).startsWith("100 Main Street"));
        // The action button's text is awaited on its own before the leader and member counts are
        // checked.
        waitFor(() -> "View group".equals(text(group, R.id.btn_action)));
        // One leader and three members are shown inline; View all then opens the full member list.
        assertEquals(1, ((LinearLayout) group.findViewById(R.id.leaders)).getChildCount());
        assertEquals(3, ((LinearLayout) group.findViewById(R.id.members_list)).getChildCount());

        group.findViewById(R.id.members_view_all).performClick();
        PeopleActivity members = follow(group, PeopleActivity.class);
        ListView memberList = (ListView) members.findViewById(R.id.list_view);
        waitFor(() -> memberList.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Grace Miller", "Sara Lee", "Tom Baker"), names(memberList));
    }

    /**
     * Group 23 is open to all: joining adds a group_member record and turns the button into View
     * group. Group 22 needs a request: asking adds a group_request, disables the button as Request
     * pending and adds no membership. A fresh screen for group 22 shows the pending state again
     * from the server.
     */
    @Test
    public void joinAnOpenGroupAndAskToJoinAPrivateOne() {
        signIn("sara@example.com", "sara123");
        GroupActivity choir = openGroup(23);
        Button join = (Button) choir.findViewById(R.id.btn_action);
        // Waits for a click listener on the button before tapping it.
        waitFor(() -> shadowOf(join).getOnClickListener() != null);
        assertEquals("Join group", join.getText().toString());
        join.performClick();
        waitFor(() -> "View group".equals(join.getText().toString()));
        // Ids are compared as strings, so the check holds whether they are stored as numbers or as
        // text.
        assertTrue(server.items("group_member").stream().anyMatch(m -> "23".equals(String.valueOf(m.get("group_id")))
                && "103".equals(String.valueOf(m.get("member_id")))));
        // "View group" opens the feed on the group, with the group chosen in the action bar's list (no posts there yet).
        join.performClick();
        MainFeedActivity choirFeed = follow(choir, MainFeedActivity.class);
        waitFor(choirFeed::isActionBarEnabled);
        // The selected navigation index is mapped through BaseApplication.getShareLocations to
        // confirm that the feed is set to the group.
        assertEquals("Choir", BaseApplication.getShareLocations().get(choirFeed.getActionBar().getSelectedNavigationIndex()).getName());
        assertTrue(choirFeed.findViewById(R.id.empty_feed_view).isShown());

        GroupActivity prayerTeam = openGroup(22);
        Button ask = (Button) prayerTeam.findViewById(R.id.btn_action);
        waitFor(() -> shadowOf(ask).getOnClickListener() != null);
        ask.performClick();
        waitFor(() -> "Request pending".equals(ask.getText().toString()));
        assertFalse(ask.isEnabled());
        assertTrue(server.items("group_request").stream().anyMatch(q -> "22".equals(String.valueOf(q.get("group_id")))
                && "103".equals(String.valueOf(q.get("member_id")))));
        assertTrue(server.items("group_member").stream().noneMatch(m -> "22".equals(String.valueOf(m.get("group_id")))
                && "103".equals(String.valueOf(m.get("member_id")))));

        // A new GroupActivity for the same group must show the pending state again.
        GroupActivity again = openGroup(22);
        Button pending = (Button) again.findViewById(R.id.btn_action);
        waitFor(() -> again.getGroup() != null && pending.getVisibility() == View.VISIBLE && !pending.isEnabled());
        assertEquals("Request pending", pending.getText().toString());
    }

    /**
     * Member 102's own profile shows badges and an inline friend. A friend's profile hides the
     * notification and friend badges, and there the notes badge opens an add-note fragment in
     * place.
     */
    @Test
    public void viewOwnProfileThenAFriendsProfileAndWriteThemANote() {
        MainFeedActivity feed = openFeed("tom@example.com", "tom123");
        feed.findViewById(R.id.profile_wrapper).performClick();
        ProfileActivity own = follow(feed, ProfileActivity.class);
        LinearLayout friends = (LinearLayout) own.findViewById(R.id.friends_list);
        // The name, friend tile, interests and badge count arrive at different times, so all of
        // them are awaited together.
        waitFor(() -> "Tom Baker".equals(text(own, R.id.name)) && friends.getChildCount() == 1 && "woodworking".equals(text(own, R.id.interests))
                && "2".equals(badge(own, R.id.notification_feed)));
        assertEquals("Handy with tools.", text(own, R.id.about_me));
        assertEquals("1", badge(own, R.id.notification_notes));
        assertEquals("1", badge(own, R.id.notification_friends));
        assertEquals(View.VISIBLE, own.findViewById(R.id.notification_friends).getVisibility());
        // The inline friend tile shows only the first name.
        assertEquals("Grace", ((TextView) friends.getChildAt(0).findViewById(R.id.member_name)).getText().toString());

        // getNextStartedActivity removes each intent it returns, so each check reads the next
        // start.
        own.findViewById(R.id.notification_notes).performClick();
        assertEquals(QuickNotesActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        own.findViewById(R.id.notification_feed).performClick();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());

        own.findViewById(R.id.friends_view_all).performClick();
        PeopleActivity friendList = follow(own, PeopleActivity.class);
        ListView list = (ListView) friendList.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Grace Miller"), names(list));

        // Tapping the inline friend tile opens that friend's profile.
        friends.getChildAt(0).performClick();
        ProfileActivity grace = follow(own, ProfileActivity.class);
        waitFor(() -> "Grace Miller".equals(text(grace, R.id.name)) && "hospitality".equals(text(grace, R.id.gifts)));
        assertEquals("grace@example.com", text(grace, R.id.email_text));
        assertTrue(text(grace, R.id.address_text).startsWith("12 Elm Street"));
        assertEquals("Leads the prayer team.", text(grace, R.id.about_me));
        assertEquals("music", text(grace, R.id.interests));
        assertEquals(View.GONE, grace.findViewById(R.id.notification_feed).getVisibility());
        assertEquals(View.GONE, grace.findViewById(R.id.notification_friends).getVisibility());

        // On another member's profile, the notes badge puts a QuickNotesAddFragment into the
        // container instead of starting an activity.
        grace.findViewById(R.id.notification_notes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grace.getFragmentManager().findFragmentById(R.id.container) instanceof QuickNotesAddFragment);
    }

    /**
     * Edits the name, about-me, address, interests, avatar and banner through their dialogs and
     * the picture chooser, saves, and then checks member 103's record and interest tags. The
     * finally block restores the member fields and deletes all of member 103's tags through the
     * API.
     */
    @Test
    public void editOwnProfileWithPhotoAndBanner() throws Exception {
        String token = signIn("sara@example.com", "sara123").getAccessToken();
        try {
            ProfileActivity profile = editOwnProfile(103, "Sara Lee");
            enterName(profile, "Sarah", "Lee-Park");
            enterText(profile, R.id.about_me_wrapper, "Loves to bake bread.");
            profile.findViewById(R.id.address_wrapper).performClick();
            AlertDialog address = latestDialog();
            ((EditText) address.findViewById(R.id.street_address)).setText("7 Oak Lane");
            ((EditText) address.findViewById(R.id.zip)).setText("62705");
            // The address dialog is confirmed with its positive button, just like the other
            // fields.
            address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Comma-separated interests are stored as one tag per value, checked below as baking
            // and gardening.
            enterText(profile, R.id.interests_wrapper, "baking, gardening");
            pickPicture(profile, R.id.profile_photo);
            pickPicture(profile, R.id.cover_photo);
            // The edit page shows the new name and address before anything is saved.
            assertEquals("Sarah Lee-Park", text(profile, R.id.name_text));
            assertTrue(text(profile, R.id.address_text_edit).startsWith("7 Oak Lane"));

            save(profile);
            waitFor(() -> "Your profile was updated.".equals(ShadowToast.getTextOfLatestToast()));
            Map<String, Object> sara = member(103);
            assertEquals("Sarah", sara.get("first_name"));
            assertEquals("Lee-Park", sara.get("last_name"));
            assertEquals("Loves to bake bread.", sara.get("about_me"));
            assertEquals("7 Oak Lane", sara.get("address_1"));
            assertEquals("62705", sara.get("zip"));
            // The picked images only need to produce avatar_key and banner_key; their values are
            // not checked.
            assertNotNull(sara.get("avatar_key"));
            assertNotNull(sara.get("banner_key"));
            assertEquals(Arrays.asList("baking", "gardening"), tags(103, "interest"));
            waitFor(() -> "Sarah Lee-Park".equals(text(profile, R.id.name)));
        } finally {
            // Restores the fields by posting the member form, then deletes every tag of member 103
            // one by one.
            call("POST", "/church/1/member/103", token, "first_name=Sara&last_name=Lee&about_me=&address_1=&zip=62704");
            for (Map<String, Object> tag : server.items("tag")) {
                if ("103".equals(String.valueOf(tag.get("church_member_id")))) {
                    call("DELETE", "/church/1/member/103/tag/" + tag.get("id"), token, null);
                }
            }
        }
    }

    /**
     * An invalid email shows a toast, keeps the edit fragment open and leaves the stored email
     * unchanged.
     */
    @Test
    public void aProfileWithABadEmailIsNotSaved() {
        signIn("tom@example.com", "tom123");
        ProfileActivity profile = editOwnProfile(102, "Tom Baker");
        enterText(profile, R.id.email_wrapper, "tom at example");
        save(profile);
        assertEquals("That email address is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.getFragmentManager().findFragmentById(R.id.container) instanceof EditProfileFragment);
        assertEquals("tom@example.com", member(102).get("email"));
    }

    // ------------------------------------------------------------------ steps

    /** Types the query into the feed's search field, follows it to the search screen and waits for the six searches to end. */
    private static SearchActivity search(String query) {
        // Builds a fresh feed and waits until its action bar is enabled before its menu and search
        // view are used.
        MainFeedActivity feed = Robolectric.buildActivity(MainFeedActivity.class).setup().get();
        waitFor(feed::isActionBarEnabled);
        type(feed, (SearchView) menu(feed).findItem(R.id.action_search).getActionView(), query);
        SearchActivity search = follow(feed, SearchActivity.class);
        // The query reaches SearchActivity as the query extra.
        assertEquals(query, search.getIntent().getStringExtra("query"));
        waitFor(() -> search.findViewById(R.id.progress_wrapper).getVisibility() == View.GONE);
        return search;
    }

    /**
     * Selects the pager page and idles so the fragment's views exist before the fragment is
     * fetched from SearchPagerAdapter.
     */
    private static ListFragment tab(SearchActivity search, int tab) {
        ViewPager pager = (ViewPager) search.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListFragment) ((SearchPagerAdapter) pager.getAdapter()).getFragment(tab);
    }

    private static ListView list(SearchActivity search, int tab) {
        return tab(search, tab).getListView();
    }

    private static String emptyText(SearchActivity search, int tab) {
        // The empty view is read as a TextView.
        return ((TextView) tab(search, tab).getListView().getEmptyView()).getText().toString();
    }

    /**
     * Reads the titles of the adapter items, headers included, so each index matches its adapter
     * position.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((SearchItem) list.getAdapter().getItem(i)).getSearchTitle());
        }
        return rows;
    }

    private static long assignmentId(Activity detail) {
        // The extra is read as a Number, so both int and long extras work.
        return ((Number) detail.getIntent().getExtras().get("extra_assignment_id")).longValue();
    }

    private static List<String> headers(ListView list) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SearchItem item = (SearchItem) list.getAdapter().getItem(i);
            // A header item is recognised by a view type equal to HEADER_ITEM's ordinal.
            if (item.getViewType() == SearchItem.RowType.HEADER_ITEM.ordinal()) {
                headers.add(item.getSearchTitle());
            }
        }
        return headers;
    }

    /** Taps a row as the list hands the tap on, with the row's own view. */
    private static void click(ListView list, int position) {
        // The position also serves as the id argument.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads each adapter item's name, in adapter order.
            names.add(((MemberDirectoryItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> groupNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Group) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> labels(LinearLayout rows) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each filter row's item_text, in child order, giving for example [All, a campus
            // name].
            labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        return labels;
    }

    /**
     * Builds the options menu into a RoboMenu as the framework would before showing it. Each call
     * builds a new menu with new items.
     */
    private static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Types into the action bar's search field (shown in the window and focused) and submits. */
    private static void type(Activity activity, SearchView searchView, String query) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(searchView);
        // Idling after attaching the SearchView lets it lay out, so its inner text field can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        // The inner field is found through its framework id name.
        View field = searchView.findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        field.requestFocus();
        // The focus is also set on the shadow, so the activity's current focus is the field when
        // the query is submitted.
        shadowOf(activity).setCurrentFocus(field);
        // The true argument submits the query as well as setting it.
        searchView.setQuery(query, true);
    }

    private static void tapTag(Activity activity, int textId, String tag) {
        TextView text = (TextView) activity.findViewById(textId);
        Spanned spanned = (Spanned) text.getText();
        // Locates the first occurrence of the tag and calls the first ClickableSpan that covers
        // it.
        int start = spanned.toString().indexOf(tag);
        spanned.getSpans(start, start + tag.length(), ClickableSpan.class)[0].onClick(text);
    }

    private static GroupActivity openGroup(int groupId) {
        // The groupId extra is put as an int.
        return Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("groupId", groupId)).setup().get();
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null when the view is absent, so a constant.equals(...) wait stays false instead
        // of throwing.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static String badge(Activity activity, int id) {
        // Reads the badge text inside the given badge view, without checking its visibility.
        return ((TextView) activity.findViewById(id).findViewById(R.id.notification_badge)).getText().toString();
    }

    /** Opens the member's own profile and its edit page from the profile menu. */
    private static ProfileActivity editOwnProfile(int memberId, String name) {
        // Opens the profile through the memberId extra and waits for the name, so the menu is
        // built for a loaded profile.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("memberId", memberId)).setup().get();
        waitFor(() -> name.equals(text(profile, R.id.name)));
        Menu menu = menu(profile);
        // The first menu item must carry the edit_profile string before it is selected.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.edit_profile), menu.getItem(0).getTitle().toString());
        profile.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting it must place EditProfileFragment in the container.
        assertTrue(profile.getFragmentManager().findFragmentById(R.id.container) instanceof EditProfileFragment);
        return profile;
    }

    private static void save(ProfileActivity profile) {
        // The menu is rebuilt while the edit fragment is showing, so action_save can be found in
        // it.
        Menu menu = menu(profile);
        profile.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_save));
    }

    private static void enterName(Activity activity, String first, String last) {
        activity.findViewById(R.id.name_wrapper).performClick();
        // The name dialog has separate first and last name fields, filled in and confirmed with
        // the positive button.
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.first_name_edit)).setText(first);
        ((EditText) dialog.findViewById(R.id.last_name_edit)).setText(last);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void enterText(Activity activity, int wrapperId, String text) {
        activity.findViewById(wrapperId).performClick();
        AlertDialog dialog = latestDialog();
        // Whichever EditText comes first in the dialog's view tree receives the text.
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a photo, and picks a picture in the chooser the app opens. */
    private static void pickPicture(ProfileActivity profile, int photoId) throws Exception {
        profile.findViewById(photoId).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Writes an 80 by 60 PNG into the cache directory and returns its file Uri as the
        // chooser's result.
        File png = new File(profile.getCacheDir(), "picked-" + photoId + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered for the same chooser intent, so it reaches the activity's
        // onActivityResult with the matching request.
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Waits until the progress view that appears while the picture is handled is no longer
        // visible.
        waitFor(() -> profile.findViewById(R.id.progress_wrapper).getVisibility() != View.VISIBLE);
    }

    /**
     * Searches depth first and returns the first EditText found, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog latestDialog() {
        // Idles first, so a dialog shown by a posted task already exists.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // ------------------------------------------------------------------ server

    private static Map<String, Object> member(int id) {
        // Ids are compared as strings, so numeric and text ids both match.
        return server.items("member").stream().filter(m -> String.valueOf(id).equals(String.valueOf(m.get("id")))).findFirst().get();
    }

    private static List<String> tags(int memberId, String name) {
        List<String> values = new ArrayList<>();
        for (Map<String, Object> tag : server.items("tag")) {
            // Collects the values of one member's tags with the given name, in server order.
            if (String.valueOf(memberId).equals(String.valueOf(tag.get("church_member_id"))) && name.equals(tag.get("name"))) {
                values.add(String.valueOf(tag.get("value")));
            }
        }
        return values;
    }

    /** Posts prayers as the signed-in member, with the fields the app's prayer form sends. */
    private static void addPrayers(String token, int count, String word) throws Exception {
        // Each prayer text is the word in a sentence with + for spaces. For example, i = 3 with
        // lantern gives A lantern prayer 3.
        for (int i = 0; i < count; i++) {
            call("POST", "/church/1/prayer/assignment", token,
                    "prayer=A+" + word + "+prayer+" + i + "&praise=0&anonymous=0&urgent=0&expiration_date=0");
        }
    }

    /** Deletes the prayers holding the word, as their author. */
    private static void deletePrayers(String token, String word) throws Exception {
        // Prayers are deleted through their assignments. An assignment belongs to a prayer when
        // its type is prayer and its content_id equals the prayer's id.
        for (Map<String, Object> prayer : server.items("prayer")) {
            if (String.valueOf(prayer.get("prayer")).contains(word)) {
                for (Map<String, Object> a : server.items("assignment")) {
                    if ("prayer".equals(a.get("type")) && String.valueOf(a.get("content_id")).equals(String.valueOf(prayer.get("id")))) {
                        call("DELETE", "/church/1/prayer/assignment/" + a.get("id"), token, null);
                    }
                }
            }
        }
    }

    /**
     * Sends one authorized request. A null form sends no body, and any status of 300 or above
     * fails the test, naming the method and path.
     */
    private static void call(String method, String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v2" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        assertTrue(method + " " + path, c.getResponseCode() < 300);
        c.disconnect();
    }
}
