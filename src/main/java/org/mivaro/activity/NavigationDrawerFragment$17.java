/*
 * Connects the drawer layout to the action bar, using the ic_drawer icon and the open and close
 * strings. Opening the drawer logs a "Main Navigation" event. If an earlier giving link failed to
 * parse and BaseApplication has a giving link, it also calls access$4400. Both opening and closing
 * rebuild the activity's options menu.
 */
package org.mivaro.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$17 extends ActionBarDrawerToggle
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$17(NavigationDrawerFragment paramNavigationDrawerFragment, Activity paramActivity, DrawerLayout paramDrawerLayout)
  {
    super(paramActivity, paramDrawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void onDrawerClosed(View paramView)
  {
    super.onDrawerClosed(paramView);
    // The isAdded check guards getActivity, which returns null once the fragment is detached.
    if (this.fragment.isAdded())
      this.fragment.getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onDrawerOpened(View paramView)
  {
    super.onDrawerOpened(paramView);
    TableAnalytics.trackEvent(null, "Interface", "Main Navigation", null);
    if ((this.fragment.givingLinkFailed) && (BaseApplication.getArdentGivingLink() != null))
      NavigationDrawerFragment.access$4400(this.fragment);
    if (this.fragment.isAdded())
      this.fragment.getActivity().invalidateOptionsMenu();
  }
}
