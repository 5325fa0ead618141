/*
 * Handles the profile entry: it logs a "My Profile" event, hides the drawer menu and calls
 * access$3100 with the current member's id. getCurrentAccount and getMember must both return
 * non-null values, or the click throws.
 */
package org.mivaro.activity;

import android.view.View;

import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$4
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$4(NavigationDrawerFragment paramNavigationDrawerFragment)
  {
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    TableAnalytics.trackEvent(null, "Navigation", "My Profile", null);
    this.fragment.drawerMenu.setMenuShown(false);
    NavigationDrawerFragment.access$3100(this.fragment, BaseApplication.getCurrentAccount().getMember().getId());
  }
}
