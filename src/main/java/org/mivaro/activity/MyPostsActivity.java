/*
 * Shows the current member's own posts as a feed, with no navigation drawer and no dropdown. On
 * the first resume with an empty feed it hides the list and the add button. When a load then
 * finishes with the feed still empty, the list slides up from the container's height and both are
 * shown again.
 */
package org.mivaro.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.TableAnalytics;

public class MyPostsActivity extends BaseFeedActivity {
    public static final String TAG = MyPostsActivity.class.getSimpleName();
    /**
     * Nothing in this class resets the animator, so the reveal runs at most once per activity.
     */
    private ObjectAnimator animator;
    private View container;
    /**
     * Cleared only when the views are actually hidden; if the feed has items on the first resume,
     * the check repeats on later resumes.
     */
    private boolean firstResume = true;

    @Override
    public String getCallerTag() {
        return TAG;
    }

    @Override
    protected final boolean useNavigationDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posts);

        container = findViewById(R.id.my_posts_container);

        // Setup view for showing Posts by Current Member
        setFilterByCurrentMember(true);
        // Both the member filter and the disabled dropdown are set before setupViews builds the
        // views.
        navigationDropdown = false;

        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_posts, menu);
        return updateMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onFeedLoaded() {
        super.onFeedLoaded();
        if (animator == null) {
            if (feedAdapter == null || feedAdapter.isEmpty()) {
                // The list starts one container height down. With an 800 px container it slides
                // from 800 to 0 over 1000 ms.
                animator = ObjectAnimator.ofFloat(streamListView, "translationY",
                        new float[] { container.getHeight(), 0 });
                animator.setDuration(1000);
                animator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        findViewById(R.id.pull_to_refresh_wrapper).setVisibility(View.VISIBLE);
                        // The add button hidden in onResume is shown again when the slide ends.
                        addContentButton.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationStart(Animator animation) {
                        streamListView.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }
        }
    }

    @Override
    public final void bindAdapterToList() {
        feedAdapter.bindTo(streamListView);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume logs a "My Posts" view event with no extra properties.
        TableAnalytics.trackEvent(null,"View","My Posts",null);

        // On the first resume with an empty feed, hide the list and button until the load animation shows them
        if(firstResume) {
            if(feedAdapter == null || feedAdapter.isEmpty()) {
                firstResume = false;
                streamListView.setVisibility(View.GONE);
                addContentButton.setVisibility(View.INVISIBLE);
            }

        }

    }
}
