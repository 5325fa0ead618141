/*
 * Handles the groups directory entry: it logs a "Groups Directory" navigation event, hides the
 * drawer menu with setMenuShown(false), then calls access$3900 on the fragment.
 */
package org.mivaro.activity;

import android.view.View;

import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$9
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$9(NavigationDrawerFragment paramNavigationDrawerFragment)
  {
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    TableAnalytics.trackEvent(null, "Navigation", "Groups Directory", null);
    this.fragment.drawerMenu.setMenuShown(false);
    NavigationDrawerFragment.access$3900(this.fragment);
  }
}
