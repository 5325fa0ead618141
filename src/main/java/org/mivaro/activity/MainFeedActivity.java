/*
 * Hosts the main content feed and shows the church logo as a splash until the feed is loaded, then
 * slides the list up into place. onFilterChanged brings the splash back when the stream is empty
 * and clears the animator, so the next onFeedLoaded can build the reveal again. A search menu
 * sends submitted queries to SearchActivity. ACTION_VIEW links whose application-id extra is this
 * app's package, except tel and mailto, open in the in-app WebActivity. Back at the root of the
 * fragment stack goes to SignInActivity with an exit extra and finishes.
 */
package org.mivaro.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.Church;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.PreferenceUtils;

public class MainFeedActivity extends BaseFeedActivity {
    public static final String TAG = MainFeedActivity.class.getSimpleName();

    /**
     * Null means no reveal has been built for the splash now shown; onFilterChanged sets it back
     * to null.
     */
    private ObjectAnimator animator;
    View logoSplash;

    @Override
    public String getCallerTag() {
        return TAG;
    }

    @Override
    public void onBackPressed()
    {
        // With the action bar disabled, back presses are ignored.
        if (isActionBarEnabled()) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                // CLEAR_TOP brings SignInActivity to the top, clearing activities above it if it
                // is already in the task; extra_exit is passed along for it to read.
                startActivity(new Intent(this, SignInActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
                        "extra_exit", true));
                finish();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_feed);

        setupViews();

        logoSplash = findViewById(R.id.church_logo_splash);

        if(BaseApplication.getCurrentAccount() != null) {
            Account currentAccount = BaseApplication.getCurrentAccount();
            ImageView bgImg = (ImageView) logoSplash.findViewById(R.id.church_logo_bg);
            // Only a Church account with a logo shows that logo, falling back to the bundled
            // image; all other accounts get the bundled image directly.
            if(currentAccount instanceof Church && ((Church)currentAccount).getLogo() != null) {
                ImageLoader.getInstance().displayWithFallback(((Church) currentAccount).getLogo(),
                        bgImg, R.drawable.logo_table_dark);
            } else {
                ImageLoader.getInstance().displayResource(R.drawable.logo_table_dark, bgImg,
                        new ImageLoader.Options());
            }

            if (BaseApplication.getCurrentAccount().getMember() != null) {
                // Each time this activity is created, the stored member-warning-shown flag for the
                // current member is reset to false.
                PreferenceUtils.setMemberWarningShown(BaseApplication.getCurrentAccount().getMember().getId(), false);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_feed, menu);
        // Both menus inflate into the same Menu, and action_search comes from the search menu.
        getMenuInflater().inflate(R.menu.search, menu);
        // A query typed here is searched in SearchActivity.
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startActivity(new Intent(MainFeedActivity.this, SearchActivity.class)
                        .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; only a submitted query starts a search.
                return false;
            }
        });
        return updateMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the action bar disabled, every item is reported as handled without any action.
        return !isActionBarEnabled() || super.onOptionsItemSelected(item);
    }

    @Override
    protected final boolean shouldShowBlockingProgress() {
        // Loads here never use the blocking progress, because the logo splash serves as the
        // loading view.
        return false;
    }

    @Override
    protected final void onFeedLoaded() {
        super.onFeedLoaded();
        // The reveal animation is built once each time the splash is shown. It runs only if the
        // feed is empty when that load finishes.
        if (animator == null) {
            if (feedAdapter == null || feedAdapter.isEmpty()) {
                // The list starts one drawer height down and moves to 0 over 1000 ms. With a 1200
                // px drawer, for example, it slides from 1200 to 0.
                animator = ObjectAnimator.ofFloat(streamListView, "translationY",
                        new float[] { getDrawer().getHeight(), 0 });
                animator.setDuration(1000);
                animator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                            // When the slide ends, the splash is hidden and the pull-to-refresh
                            // wrapper and add button appear.
                            logoSplash.setVisibility(View.GONE);
                        findViewById(R.id.pull_to_refresh_wrapper).setVisibility(View.VISIBLE);
                        addContentButton.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationStart(Animator animation) {
                        // The list must be made visible here because onFilterChanged hid it.
                        streamListView.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }
        }
    }

    @Override
    public final void onFilterChanged(List<String> channelIds) {
        if (getStreamItemCount() == 0) {
            // The drawer is locked closed while the splash covers an empty stream.
            getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            streamListView.setVisibility(View.GONE);
            logoSplash.setVisibility(View.VISIBLE);
            // Clearing the animator lets the next onFeedLoaded build a new reveal.
            animator = null;
        }
        // The splash is set up before the base class handles the new filter.
        super.onFilterChanged(channelIds);
    }

    @Override
    public final void bindAdapterToList() {
        feedAdapter.bindTo(streamListView);
    }

    @Override
    public void startActivity(Intent intent) {
        // Open links viewed from this app, other than tel and mailto, in the in-app WebActivity
        boolean handled = false;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final String appId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            // TextUtils.equals is null-safe, so a missing application-id extra gives false and the
            // intent goes to the default handling.
            boolean fromMyApp = TextUtils.equals(getApplicationContext().getPackageName(), appId);
            if(fromMyApp) {
                String url = intent.getData().toString();
                // matches needs the whole string to fit, so "(tel|mailto).*" keeps any url
                // starting with tel or mailto, such as "mailto:x", with the system.
                if(!url.matches("(tel|mailto).*")) {
                    handled = true;
                    WebActivity.setWebActivityIsOpen(true);
                    Intent web = new Intent(this, WebActivity.class);
                    web.putExtra("WEB_TITLE","");
                    web.putExtra("WEB_URL", url);
                    web.putExtra("UP_INTENT_ACTIVITY", getClass().getName());
                    web.putExtra("UP_INTENT_ACTIVITY_LOCATION", true);
                    // This call comes back into this method, but the new intent has no ACTION_VIEW
                    // action, so it passes straight to super.
                    startActivity(web);
                }
            }
        }

        if(!handled) {
            super.startActivity(intent);
        }
    }
}
