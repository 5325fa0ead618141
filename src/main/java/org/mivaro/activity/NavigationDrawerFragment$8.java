/*
 * Handles the church directory entry: it logs a "Church Directory" navigation event, hides the
 * drawer menu with setMenuShown(false), then calls access$3800 on the fragment.
 */
package org.mivaro.activity;

import android.view.View;

import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$8
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$8(NavigationDrawerFragment paramNavigationDrawerFragment)
  {
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    TableAnalytics.trackEvent(null, "Navigation", "Church Directory", null);
    this.fragment.drawerMenu.setMenuShown(false);
    NavigationDrawerFragment.access$3800(this.fragment);
  }
}
