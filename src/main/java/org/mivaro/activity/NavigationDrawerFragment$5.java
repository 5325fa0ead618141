/*
 * Handles the home entry: it logs a "Home" navigation event, hides the drawer menu with
 * setMenuShown(false), then calls access$3500 on the fragment.
 */
package org.mivaro.activity;

import android.view.View;

import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$5
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$5(NavigationDrawerFragment paramNavigationDrawerFragment)
  {
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    TableAnalytics.trackEvent(null, "Navigation", "Home", null);
    this.fragment.drawerMenu.setMenuShown(false);
    NavigationDrawerFragment.access$3500(this.fragment);
  }
}
