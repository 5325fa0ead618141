/*
 * Handles the notes entry: it logs a "My Notes" navigation event, hides the drawer menu with
 * setMenuShown(false), then calls access$3700 on the fragment.
 */
package org.mivaro.activity;

import android.view.View;

import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$7
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$7(NavigationDrawerFragment paramNavigationDrawerFragment)
  {
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void onClick(View paramView)
  {
    TableAnalytics.trackEvent(null, "Navigation", "My Notes", null);
    this.fragment.drawerMenu.setMenuShown(false);
    NavigationDrawerFragment.access$3700(this.fragment);
  }
}
