/*
 * Base for detail screens whose Up target is fixed by the subclass constructor rather than read
 * from the manifest. getDrawer is a plain lookup each time it is called. On every resume the
 * screen refreshes the navigation drawer, so drawer contents changed on another screen show up
 * when the user comes back.
 */
package org.mivaro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import org.table.pillarbiblefellowship.R;

/**
 * Base for the detail screens: Up leads to the given up activity, and the navigation drawer is
 * refreshed each time the screen comes back to the front.
 */
public abstract class AbstractStandardActivity extends Activity {
    private final Class<? extends Activity> upActivity;

    public AbstractStandardActivity(Class<? extends Activity> upActivity) {
        this.upActivity = upActivity;
    }

    protected DrawerLayout getDrawer() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Only a NavigationDrawerFragment is refreshed; layouts without a navigation_drawer fragment,
     * or with another fragment type there, are left untouched.
     */
    protected void refreshNavigationDrawer() {
        Fragment drawerFragment = getFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (drawerFragment instanceof NavigationDrawerFragment) {
            ((NavigationDrawerFragment) drawerFragment).refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNavigationDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP returns to an up activity already in the task instead of stacking a new one.
            NavUtils.navigateUpTo(this, new Intent(this, upActivity).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
