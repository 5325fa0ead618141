/*
 * Handles the requests entry: it logs a "Requests" navigation event, hides the drawer menu, then
 * calls access$3400, the same call the notifications handler makes.
 */
package org.mivaro.activity;

import android.view.View;

import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$3
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$3(NavigationDrawerFragment paramNavigationDrawerFragment)
  {
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    TableAnalytics.trackEvent(null, "Navigation", "Requests", null);
    this.fragment.drawerMenu.setMenuShown(false);
    NavigationDrawerFragment.access$3400(this.fragment);
  }
}
