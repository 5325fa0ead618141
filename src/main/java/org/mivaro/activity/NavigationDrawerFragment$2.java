/*
 * Handles the notifications entry: it logs a "Notifications" navigation event, hides the drawer
 * menu with setMenuShown(false), then calls access$3400 on the fragment.
 */
package org.mivaro.activity;

import android.view.View;

import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$2
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$2(NavigationDrawerFragment paramNavigationDrawerFragment)
  {
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    TableAnalytics.trackEvent(null, "Navigation", "Notifications", null);
    this.fragment.drawerMenu.setMenuShown(false);
    NavigationDrawerFragment.access$3400(this.fragment);
  }
}
