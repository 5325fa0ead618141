/*
 * Base for detail screens that hold one Assignment and an optional Bitmap for their fragments, and
 * that relay comment updates to registered listeners. onCreate picks one of two layouts from
 * whether the current account's member is active, or sends a notification launch that has no
 * signed-in account to sign-in instead. onPostCreate then uses the same test to wire the matching
 * drawer fragment into drawer_layout. Back and Up pop the fragment back stack first and then
 * finish, returning to MainFeedActivity when the screen was opened from a notification.
 * startActivity reroutes in-app web links to WebActivity.
 */
package org.mivaro.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.Person;
import org.mivaro.fragment.JustVisitingDrawerFragment;
import org.mivaro.listener.ContentHolder;
import org.mivaro.listener.OnCommentsUpdatedListener;
import org.mivaro.utils.BaseApplication;

public abstract class BaseDetailActivity extends AbstractStandardActivity implements NavigationDrawerFragment$NavigationDrawerCallbacks, ContentHolder, OnCommentsUpdatedListener {
    public static final String TAG = BaseDetailActivity.class.getSimpleName();

    /**
     * Public and filled from outside this class; onCommentsUpdated calls the entries in insertion
     * order and skips nulls, and nothing here removes entries.
     */
    public ArrayList<OnCommentsUpdatedListener> commentsUpdatedListeners = new ArrayList<OnCommentsUpdatedListener>();

    private boolean fromNotification;
    private JustVisitingDrawerFragment visitingDrawer;
    private NavigationDrawerFragment navigationDrawer2;
    private DrawerLayout drawer;

    private Assignment content;
    private Bitmap contentBitmap;

    public BaseDetailActivity() {
        super(MainFeedActivity.class);
    }

    /**
     * Final, so subclasses can't change the fan-out: the activity receives the event itself and
     * passes it to every non-null listener in the list.
     */
    @Override
    public final void onCommentsUpdated() {
        for (OnCommentsUpdatedListener listener : commentsUpdatedListeners) {
            if (null != listener) {
                listener.onCommentsUpdated();
            }
        }
    }

    /**
     * The picked item opens its own screen, so the drawer is closed behind it.
     */
    @Override
    public void onDrawerItemSelected() {
        if (drawer != null) {
            drawer.closeDrawers();
        }
    }

    @Override
    public Assignment getContent() {
        return content;
    }

    public Bitmap getContentBitmap() {
        return contentBitmap;
    }

    @Override
    protected DrawerLayout getDrawer() {
        return drawer;
    }

    /**
     * Does nothing for visitors, because navigationDrawer2 is only assigned in onPostCreate when
     * the member is active.
     */
    @Override
    protected final void refreshNavigationDrawer() {
        if (navigationDrawer2 != null) {
            navigationDrawer2.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fm = getFragmentManager();

        // Fragments pushed onto the back stack are undone one per press before the activity itself
        // is closed.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            // When launched from a notification, MainFeedActivity is started with
            // FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance in the task to the top
            // and removes the activities above it, so Back lands on the feed.
            if (!fromNotification) {
                finish();
            } else {
                Intent intent = new Intent(BaseDetailActivity.this, MainFeedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromNotification = getIntent().getBooleanExtra("extra_from_notification", false);

        // A notification launch with no signed-in account sets no layout and finishes after
        // starting SignInActivity with extra_sign_in; onPostCreate then finds no account and wires
        // nothing.
        if (fromNotification && (null == BaseApplication.getCurrentAccount())) {
            Intent intent = new Intent(this, SignInActivity.class);
            intent.putExtra("extra_sign_in", true);

            startActivity(intent);

            finish();
        } else {
            Person member = BaseApplication.getCurrentAccount().getMember();
            // The layout must match the fragment cast in onPostCreate, which applies the same
            // active-member test; a missing or inactive member gets the visiting layout.
            if ((member == null) || (!member.isActive())) {
                setContentView(R.layout.activity_base_detail_visiting);
            } else {
                setContentView(R.layout.activity_base_detail);
            }

            //check for church id extra
            int churchId = getIntent().getIntExtra("church_id", -1);
            // -1 is the default when the extra is absent; a church_id of 42 while the current
            // account id is 7 calls setTempAccount(42), while 42 against 42 changes nothing.
            if (churchId != -1 && churchId != BaseApplication.getCurrentAccount().getId()) {
                BaseApplication.setTempAccount(churchId);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_feed_detail, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            // Up behaves like Back: the drawers close first, then onBackPressed pops a fragment or
            // finishes.
            case android.R.id.home:
                getDrawer().closeDrawers();
                onBackPressed();
                returnValue = true;

                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has set the content view, so drawer_layout and navigation_drawer can
        // be looked up; with no account nothing is assigned and getDrawer stays null.
        Account account = BaseApplication.getCurrentAccount();
        if (account != null) {
            Person person = account.getMember();
            if ((person != null) && (person.isActive())) {
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                // The cast expects the active-member layout to host a NavigationDrawerFragment at
                // navigation_drawer.
                navigationDrawer2 = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

                navigationDrawer2.setUp(drawer, false);

                getActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                visitingDrawer = (JustVisitingDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
                // In the visiting layout the fragment is given the drawer and the current member,
                // which may be null or inactive.
                if (visitingDrawer != null) {
                    visitingDrawer.setDrawer(drawer);
                    visitingDrawer.setMember(BaseApplication.getCurrentAccount().getMember());
                }
            }
        }
    }

    public void setContent(Assignment content) {
        this.content = content;
    }

    public void setContentBitmap(Bitmap contentBitmap) {
        this.contentBitmap = contentBitmap;
    }

    @Override
    public void startActivity(Intent intent) {
        // check if a link inside the application is being viewed
        boolean handledByOpenBrowser = false;

        // Only ACTION_VIEW intents whose Browser.EXTRA_APPLICATION_ID equals this app's own
        // package are candidates, which is what a link span tapped in the app's own text supplies;
        // anything else goes straight to super.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String appPackageName = getApplicationContext().getPackageName();
            String browserPackageName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);

            if (TextUtils.equals(appPackageName, browserPackageName)) {
                String uri = intent.getData().toString();
                //don't open with the web view if the uri is a tel uri or a mailto uri
                if (!uri.matches("(tel|mailto).*")) {
                    // this was a view for a link inside the application so handle it internally
                    //manually start a web view for url
                    WebActivity.setWebActivityIsOpen(true);
                    Intent webIntent = new Intent(this, WebActivity.class);
                    webIntent.putExtra("WEB_TITLE", "");
                    webIntent.putExtra("WEB_URL", uri);
                    // getClass gives the concrete subclass name, not BaseDetailActivity.
                    webIntent.putExtra("UP_INTENT_ACTIVITY", this.getClass().getName());
                    webIntent.putExtra("UP_INTENT_ACTIVITY_LOCATION", true);
                    startActivity(webIntent);

                    handledByOpenBrowser = true;
                }
            }
        }

        // Set only when the link was rerouted; otherwise the original intent starts unchanged.
        if (!handledByOpenBrowser) {
            super.startActivity(intent);
        }
    }
}
