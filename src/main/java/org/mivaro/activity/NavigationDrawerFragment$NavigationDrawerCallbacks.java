package org.mivaro.activity;

/**
 * Implemented by the activities that host a NavigationDrawerFragment, which tells them when the
 * member picks a drawer item.
 */
public interface NavigationDrawerFragment$NavigationDrawerCallbacks
{
  public void onDrawerItemSelected();
}
