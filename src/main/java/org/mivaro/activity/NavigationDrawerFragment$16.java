/*
 * Handles a tap on a giving link in the navigation drawer. It logs a "Give" analytics event with
 * the link's key and value, checks that the value parses as a URL, then closes the drawer menu and
 * opens WebActivity with the key as the title and the value as the address. If the value is not a
 * well-formed URL, it sets the fragment's givingLinkFailed flag and shows a long toast, and
 * nothing is opened.
 */
package org.mivaro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.MobileNavigation;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.TableAnalytics;

class NavigationDrawerFragment$16
  implements View.OnClickListener
{
  final NavigationDrawerFragment fragment;
  /**
   * The name and link entries are written into this map itself, so each click overwrites those two
   * keys.
   */
  final Map analyticsParams;
  final MobileNavigation.MobileNavigationLink link;

  NavigationDrawerFragment$16(NavigationDrawerFragment paramNavigationDrawerFragment, Map paramMap, MobileNavigation.MobileNavigationLink paramMobileNavigationLink)
  {
    this.fragment = paramNavigationDrawerFragment;
    this.analyticsParams = paramMap;
    this.link = paramMobileNavigationLink;
  }

  @Override
  public void onClick(View paramView)
  {
    try
    {
      this.analyticsParams.put("name", this.link.key);
      this.analyticsParams.put("link", this.link.value);
      // The event is sent before the URL check, so a malformed link is still tracked.
      TableAnalytics.trackEvent(null, "Navigation", "Give", this.analyticsParams);
      // Only used to validate the link before opening it
      new URL(this.link.value);
      this.fragment.drawerMenu.closeMenu();
      WebActivity.setWebActivityIsOpen(true);
      Intent localIntent = new Intent(this.fragment.getActivity(), WebActivity.class);
      localIntent.putExtra("WEB_TITLE", this.link.key);
      localIntent.putExtra("WEB_URL", this.link.value);
      this.fragment.startActivity(localIntent);
      return;
    }
    catch (MalformedURLException localMalformedURLException)
    {
      // The drawer toggle's onDrawerOpened reads this flag and calls access$4400 on the fragment
      // when it is set and a giving link exists.
      this.fragment.givingLinkFailed = true;
      Toast.makeText(BaseApplication.getAppContext(), R.string.unable_to_open_giving, Toast.LENGTH_LONG).show();
    }
  }
}
