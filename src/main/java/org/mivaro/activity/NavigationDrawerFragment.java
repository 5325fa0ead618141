/*
 * Builds the drawer's content and handles its picks. onCreateView inflates the layout, gives each
 * fixed row its own listener object and fills the member header and link list from
 * BaseApplication's current account. The static helpers that take the fragment each report the
 * pick to the host before starting their screen. setUp must run after onCreateView, because it
 * passes getView() to the drawer menu and reads getActivity(). Until it runs, drawerToggle is
 * null, and the configuration and options callbacks check for that. refresh and access$4400 call
 * loadLinks again, and it clears and rebuilds the links every time.
 */
package org.mivaro.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.Church;
import org.mivaro.content.MobileNavigation;
import org.mivaro.content.Person;
import org.mivaro.utils.BaseApplication;

/**
 * The member's navigation drawer: the member header, the app's screens, then the church's links
 * and its giving link. The hosting activity calls setUp once the drawer layout exists.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Built in setUp from the drawer layout and this fragment's root view, so it is null until
     * setUp runs.
     */
    NavigationDrawerFragment$DrawerMenu drawerMenu;
    /**
     * Created in setUp; onConfigurationChanged and onOptionsItemSelected skip it while it is still
     * null.
     */
    NavigationDrawerFragment$17 drawerToggle;
    /**
     * Cleared by access$4400 just before the links are rebuilt.
     */
    boolean givingLinkFailed;

    /**
     * Non-null exactly when setUp has run, which is what isSetUp reports.
     */
    private DrawerLayout drawerLayout;
    private View drawerView;
    /**
     * Holds one inflated TextView per link; linksSeparator is visible only while at least one link
     * has been added.
     */
    private LinearLayout linksContainer;
    private View linksSeparator;
    /**
     * Shared by every giving link handler, which writes the clicked link into it.
     */
    private final Map<String, Object> analyticsParams = new HashMap<String, Object>();

    /**
     * Opens a profile with the id in the "memberId" extra, wrapped in a Bundle; the host is told
     * before the new screen starts.
     */
    static void access$3100(NavigationDrawerFragment fragment, int memberId) {
        fragment.notifyItemSelected();
        Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("memberId", memberId);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

    /**
     * This helper and the ones below it share one order: notify the host, then start their
     * activity with no extras.
     */
    static void access$3400(NavigationDrawerFragment fragment) {
        fragment.notifyItemSelected();
        fragment.startActivity(new Intent(fragment.getActivity(), NotificationsActivity.class));
    }

    static void access$3500(NavigationDrawerFragment fragment) {
        fragment.notifyItemSelected();
        // CLEAR_TOP returns to the feed already in the task and drops the screens above it.
        fragment.startActivity(new Intent(fragment.getActivity(), MainFeedActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    static void access$3600(NavigationDrawerFragment fragment) {
        fragment.notifyItemSelected();
        fragment.startActivity(new Intent(fragment.getActivity(), MyPostsActivity.class));
    }

    static void access$3700(NavigationDrawerFragment fragment) {
        fragment.notifyItemSelected();
        fragment.startActivity(new Intent(fragment.getActivity(), MyNotesActivity.class));
    }

    static void access$3800(NavigationDrawerFragment fragment) {
        fragment.notifyItemSelected();
        fragment.startActivity(new Intent(fragment.getActivity(), PeopleDirectoryActivity.class));
    }

    static void access$3900(NavigationDrawerFragment fragment) {
        fragment.notifyItemSelected();
        fragment.startActivity(new Intent(fragment.getActivity(), GroupsDirectoryActivity.class));
    }

    /**
     * Clears givingLinkFailed and rebuilds the whole list, so the giving entry reflects whatever
     * giving link BaseApplication holds at this moment.
     */
    static void access$4400(NavigationDrawerFragment fragment) {
        fragment.givingLinkFailed = false;
        fragment.loadLinks();
    }

    /**
     * Tells the hosting activity, when it listens, that a drawer item was picked.
     */
    private void notifyItemSelected() {
        // A null activity also fails instanceof, so a detached fragment or a host without the
        // callbacks interface is skipped without error.
        if (getActivity() instanceof NavigationDrawerFragment$NavigationDrawerCallbacks) {
            ((NavigationDrawerFragment$NavigationDrawerCallbacks) getActivity()).onDrawerItemSelected();
        }
    }

    /**
     * Rebuilds the church links. The member's own giving link is used once BaseApplication has
     * fetched it; until then the church's mobile giving links stand in.
     */
    private void loadLinks() {
        // A call before onCreateView, or after the fragment is detached, finds no container or
        // activity and returns without touching anything.
        if (linksContainer == null || getActivity() == null) {
            return;
        }
        // Clearing first makes every call a full rebuild, so repeated refreshes never duplicate
        // rows; the separator stays hidden until addLink shows it again.
        linksContainer.removeAllViews();
        linksSeparator.setVisibility(View.GONE);

        Account account = BaseApplication.getCurrentAccount();
        // Only a Church account has links; any other account, or none (null fails instanceof),
        // leaves the list empty and the separator hidden.
        if (!(account instanceof Church)) {
            return;
        }
        Church church = (Church) account;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        MobileNavigation navigation = church.getMobileNavigation();
        if (navigation != null && navigation.getLinks() != null) {
            // Each link's key is used as its label, and its handler gets the shared analytics map
            // and the link itself.
            for (MobileNavigation.MobileNavigationLink link : navigation.getLinks()) {
                addLink(inflater, link.key, new NavigationDrawerFragment$16(this, analyticsParams, link));
            }
        }

        // The giving entry always comes after the church links. E.g. with a fetched giving link
        // and three navigation links there are four rows, the last labelled with R.string.give,
        // and the church's mobile giving links are ignored.
        String givingLink = BaseApplication.getArdentGivingLink();
        if (givingLink != null) {
            String name = getString(R.string.give);
            addLink(inflater, name, new NavigationDrawerFragment$19(this, name, givingLink));
        } else {
            MobileNavigation giving = church.getMobileGiving();
            if (giving != null && giving.getLinks() != null) {
                for (MobileNavigation.MobileNavigationLink link : giving.getLinks()) {
                    addLink(inflater, link.key, new NavigationDrawerFragment$16(this, analyticsParams, link));
                }
            }
        }
    }

    /**
     * Inflated against linksContainer without attaching, so the row takes that container's layout
     * params; it is then appended, and every added row makes the separator visible.
     */
    private void addLink(LayoutInflater inflater, String name, View.OnClickListener listener) {
        TextView textView = (TextView) inflater.inflate(R.layout.navigation_drawer_link, linksContainer, false);
        textView.setText(name);
        textView.setOnClickListener(listener);
        linksContainer.addView(textView);
        linksSeparator.setVisibility(View.VISIBLE);
    }

    private void showMember() {
        // With no view yet, or no signed-in account, the header keeps whatever it already shows.
        if (drawerView == null || BaseApplication.getCurrentAccount() == null) {
            return;
        }
        Person member = BaseApplication.getCurrentAccount().getMember();
        // A null member leaves the name and avatar from the layout or from an earlier call
        // untouched.
        if (member != null) {
            ((TextView) drawerView.findViewById(R.id.profile_name)).setText(member.getName());
            // icon_empty_user is passed as the fallback image for the avatar.
            BaseApplication.getImageLoader().displayWithFallback(member.getAvatarImageLarge(),
                    (ImageView) drawerView.findViewById(R.id.profile_avatar), R.drawable.icon_empty_user);
        }
    }

    /**
     * Never goes back to false, since nothing here clears drawerLayout.
     */
    public boolean isSetUp() {
        return drawerLayout != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the drawer toggle see the home button.
        setHasOptionsMenu(true);
    }

    /**
     * The links container and separator are looked up before showMember and loadLinks, which both
     * depend on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        linksContainer = (LinearLayout) drawerView.findViewById(R.id.navigation_drawer_links);
        linksSeparator = drawerView.findViewById(R.id.navigation_drawer_links_separator);

        // Each fixed row gets its own listener object that holds this fragment.
        drawerView.findViewById(R.id.home).setOnClickListener(new NavigationDrawerFragment$5(this));
        drawerView.findViewById(R.id.notifications_wrapper).setOnClickListener(new NavigationDrawerFragment$2(this));
        drawerView.findViewById(R.id.main_request_wrapper).setOnClickListener(new NavigationDrawerFragment$3(this));
        drawerView.findViewById(R.id.profile_wrapper).setOnClickListener(new NavigationDrawerFragment$4(this));
        drawerView.findViewById(R.id.my_posts).setOnClickListener(new NavigationDrawerFragment$6(this));
        drawerView.findViewById(R.id.my_notes).setOnClickListener(new NavigationDrawerFragment$7(this));
        drawerView.findViewById(R.id.people_directory).setOnClickListener(new NavigationDrawerFragment$8(this));
        drawerView.findViewById(R.id.groups_directory).setOnClickListener(new NavigationDrawerFragment$9(this));

        // Filled at once from whatever BaseApplication holds now; refresh does it again later.
        showMember();
        loadLinks();
        return drawerView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees the item first; when it consumes the item, the superclass is never
        // called.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * Shows the member and the links again, for a member or church that changed meanwhile.
     */
    public void refresh() {
        showMember();
        loadLinks();
    }

    /**
     * topLevel screens show the drawer indicator on the home button and open the drawer with it;
     * the others keep their up arrow.
     */
    public void setUp(DrawerLayout drawerLayout, boolean topLevel) {
        this.drawerLayout = drawerLayout;
        drawerMenu = new NavigationDrawerFragment$DrawerMenu(drawerLayout, getView());

        ActionBar actionBar = getActivity().getActionBar();
        // Screens that are not top-level leave the action bar's home settings as the activity set
        // them.
        if (topLevel && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        drawerToggle = new NavigationDrawerFragment$17(this, getActivity(), drawerLayout);
        drawerToggle.setDrawerIndicatorEnabled(topLevel);
        // The toggle becomes the layout's only drawer listener and replaces any listener set
        // earlier.
        drawerLayout.setDrawerListener(drawerToggle);
        // Synced once the layout has settled, so the indicator matches the drawer state.
        drawerLayout.post(new NavigationDrawerFragment$18(this));
    }
}
