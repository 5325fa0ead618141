/*
 * Calls syncState on the fragment's drawerToggle when run, so the action-bar drawer indicator
 * matches the drawer's open or closed state.
 */
package org.mivaro.activity;

class NavigationDrawerFragment$18
  implements Runnable
{
  final NavigationDrawerFragment fragment;

  NavigationDrawerFragment$18(NavigationDrawerFragment paramNavigationDrawerFragment)
  {
    this.fragment = paramNavigationDrawerFragment;
  }

  @Override
  public void run()
  {
    this.fragment.drawerToggle.syncState();
  }
}
