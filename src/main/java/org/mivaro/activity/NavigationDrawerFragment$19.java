/*
 * Handles a tap on a giving link supplied as a plain name and URL string. It logs a "Give"
 * analytics event, closes the drawer menu, marks WebActivity as open and starts it with the name
 * as the title and the link as the address.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$19
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;
  final String name;
  final String link;

  NavigationDrawerFragment$19(NavigationDrawerFragment paramNavigationDrawerFragment, String paramString1, String paramString2)
  {
    this.fragment = paramNavigationDrawerFragment;
    this.name = paramString1;
    this.link = paramString2;
  }

  @Override
  public void onClick(View paramView)
  {
    // A fresh map is built on every click, so no state is shared between clicks, and the link is
    // passed on without any URL check.
    Map<String, Object> localHashMap = new HashMap<>();
    localHashMap.put("name", this.name);
    localHashMap.put("link", this.link);
    TableAnalytics.trackEvent(null, "Navigation", "Give", localHashMap);
    this.fragment.drawerMenu.closeMenu();
    WebActivity.setWebActivityIsOpen(true);
    Intent localIntent = new Intent(this.fragment.getActivity(), WebActivity.class);
    localIntent.putExtra("WEB_TITLE", this.name);
    localIntent.putExtra("WEB_URL", this.link);
    this.fragment.startActivity(localIntent);
  }
}
