/*
 * Handles the posts entry: it logs a "My Posts" navigation event, hides the drawer menu with
 * setMenuShown(false), then calls access$3600 on the fragment.
 */
package org.mivaro.activity;

import android.view.View;

import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$6
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$6(NavigationDrawerFragment paramNavigationDrawerFragment)
  {
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    TableAnalytics.trackEvent(null, "Navigation", "My Posts", null);
    this.fragment.drawerMenu.setMenuShown(false);
    NavigationDrawerFragment.access$3600(this.fragment);
  }
}
