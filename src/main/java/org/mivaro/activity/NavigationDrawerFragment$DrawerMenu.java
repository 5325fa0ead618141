/*
 * Wraps a DrawerLayout and the pane view that is its drawer: setMenuShown opens or closes that one
 * pane by view, while closeMenu acts on the layout as a whole.
 */
package org.mivaro.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The drawer pane of a NavigationDrawerFragment, opened and closed inside its DrawerLayout.
 */
class NavigationDrawerFragment$DrawerMenu
{
  private final DrawerLayout drawerLayout;
  private final View menuView;

  NavigationDrawerFragment$DrawerMenu(DrawerLayout paramDrawerLayout, View paramView)
  {
    this.drawerLayout = paramDrawerLayout;
    this.menuView = paramView;
  }

  /**
   * Closes every drawer of the layout.
   */
  public void closeMenu()
  {
    this.drawerLayout.closeDrawers();
  }

  /**
   * menuView must be a drawer child of drawerLayout, since openDrawer and closeDrawer reject other
   * views.
   */
  public void setMenuShown(boolean shown)
  {
    if (shown)
      this.drawerLayout.openDrawer(this.menuView);
    else
      this.drawerLayout.closeDrawer(this.menuView);
  }
}
