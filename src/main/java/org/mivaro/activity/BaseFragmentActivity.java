/*
 * Base for FragmentActivity screens that only need the navigation drawer. After creation it wires
 * drawer_layout to the full navigation drawer for an active member, or otherwise to the visiting
 * drawer fragment along with the current member. With no current account nothing is wired and
 * getDrawer returns null.
 */
package org.mivaro.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.Person;
import org.mivaro.fragment.JustVisitingDrawerFragment;
import org.mivaro.utils.BaseApplication;

public abstract class BaseFragmentActivity extends FragmentActivity implements NavigationDrawerFragment$NavigationDrawerCallbacks {
    private JustVisitingDrawerFragment visitingDrawer;
    private NavigationDrawerFragment navigationDrawer;
    private DrawerLayout drawer;

    protected DrawerLayout getDrawer() {
        return drawer;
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
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the subclass's onCreate has set its content view; here the
        // NavigationDrawerFragment lookup is null-checked, so a layout without it leaves the
        // drawer unwired.
        super.onPostCreate(savedInstanceState);

        Account account = BaseApplication.getCurrentAccount();
        if (account != null) {
            Person person = account.getMember();
            if ((person != null) && (person.isActive())) {
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                navigationDrawer = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
                if (navigationDrawer != null) {
                    navigationDrawer.setUp(drawer, false);
                }
            } else {
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                // Both branches look up the same navigation_drawer id, so the cast must match what
                // the layout hosts for that member state.
                visitingDrawer = (JustVisitingDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
                if (visitingDrawer != null) {
                    visitingDrawer.setDrawer(drawer);
                    visitingDrawer.setMember(BaseApplication.getCurrentAccount().getMember());
                }
            }
        }
    }
}
