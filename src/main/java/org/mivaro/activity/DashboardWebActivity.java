/*
 * Shows a web page or routes an incoming deep link. onCreate checks the launching Intent: when it
 * carries a data URI, handleDeepLink reads the path segments and the content_id, assignment_id and
 * filter query values, then starts a lesson, series, search, feed or web screen. Otherwise the
 * URL, title and navigation flags come from extras. Either way the layout and navigation drawer
 * are set up, and the URL is loaded in a JavaScript-enabled WebView whose client hands any non-web
 * link to the system. The title goes on the action bar.
 */
package org.mivaro.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.Church;
import org.mivaro.content.MobileNavigation;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.StringUtils;

public class DashboardWebActivity extends BaseActivity {

    private static final String TAG = DashboardWebActivity.class.getSimpleName();

  // URL prefixes that are loaded as given; any other URL gets "http://" prepended.
  private static final ArrayList<String> allowedSchemes = new ArrayList<String>();
  static {
    allowedSchemes.add("https:");
    allowedSchemes.add("http:");
    allowedSchemes.add("tel:");
    allowedSchemes.add("mailto:");
  }
    /**
     * Looked up in onCreate after setContentView and joined by setUp; both lookups return nothing
     * before the layout is set.
     */
    private NavigationDrawerFragment navigationDrawer3;
    private DrawerLayout drawerLayout2;

    /**
     * Filled in onCreate from the extras, or with fixed defaults when a deep link opened the
     * screen.
     */
    protected String url;
  protected String title;
  protected Boolean mobileNavigation;
  protected String upIntentActivity;
  protected Boolean upIntentActivityLocation;
  protected WebView webView;

    /**
     * Builds an anonymous HashMap subclass and fills it from the URI's query through
     * URLEncodedUtils, decoding as UTF-8. When a name repeats, the later put overwrites the
     * earlier one, so the last value wins. An unparseable string throws URISyntaxException from
     * the URI constructor.
     */
    private Map<String, String> parseQuery(final String url) throws URISyntaxException {
        return new HashMap<String, String>() {{
            URI uri = new URI(url);
            List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
            for (NameValuePair param : params) {
                put(param.getName(), param.getValue());
            }
        }};
    }

    /**
     * Splits the link into path segments and query values, then starts the matching activity.
     * Segment 0 picks the branch. Several branches index up to segment 6, and an index past the
     * end is not caught here.
     */
    private void handleDeepLink(Uri uri) {
        String[] pathComponents;
        String uriString;
        long contentId;
        long assignmentId;
        String filter;
        uriString = uri.toString().substring(uri.toString().lastIndexOf("://") + 3); // everything after scheme
        pathComponents = uriString.split("\\?")[0].split("/"); //don't need query
        // -1 means the query did not supply the id.
        contentId = -1;
        assignmentId = -1;
        try {
            String contentIdParam = parseQuery(uriString).get("content_id");
            if (contentIdParam != null && !contentIdParam.isEmpty()) {
                // A non-numeric value throws NumberFormatException, which is caught below
                // together with URISyntaxException.
                contentId = Long.parseLong(contentIdParam);
            }
            String assignmentIdParam = parseQuery(uriString).get("assignment_id");
            if (assignmentIdParam != null && !assignmentIdParam.isEmpty()) {
                assignmentId = Long.parseLong(assignmentIdParam);
            }
            // filter stays null if the query has no filter parameter. It is "" only when parsing
            // throws.
            filter = parseQuery(uriString).get("filter");
        } catch (URISyntaxException | NumberFormatException e) {
            e.printStackTrace();
            // An exception in an earlier step leaves any later id at -1.
            filter = "";
        }

        Logger.getInstance().debug(TAG, "contentId: " + contentId + " assignmentId: " + assignmentId);

        switch(pathComponents[0])
        {
            case "content":
                String type;
                // Expects at least four segments. In the example, type is "lesson".
                type = pathComponents[3];
                // A campus or group path, "content/church/12/campus/3/lesson/34", names its
                // location at 3 and 4, so each index below moves on by two.
                int offset = 0;
                if ("campus".equals(type)) {
                    type = pathComponents[5];
                    offset = 2;
                }
                if ("group".equals(type)) {
                    type = pathComponents[5];
                    offset = 2;
                }
                switch(type) {
                    case "lesson":

                        // Without an offset, the example yields assignment 34, location 12 and
                        // model "church". A missing content_id falls back to 34. A non-numeric
                        // segment throws NumberFormatException, which nothing here catches.
                        long lessonAssignmentId = Long.parseLong(pathComponents[4 + offset]);
                        if (contentId == -1) {
                            contentId = Long.parseLong(pathComponents[4 + offset]);
                        }

                        int locationId = Integer.parseInt(pathComponents[2 + offset]);
                        String modelName = pathComponents[1 + offset];

                        Logger.getInstance().debug(TAG, "contentId: " + contentId + " assignmentId: " + lessonAssignmentId);

                        Intent intent = new Intent(this, LessonDetailActivity.class);
                        intent.putExtra("extra_location_id", locationId);
                        intent.putExtra("extra_assignment_id", lessonAssignmentId);
                        intent.putExtra("extra_content_id", contentId);
                        intent.putExtra("extra_model_name", modelName);
                        intent.putExtra("extra_content_type", "lesson");
                        intent.putExtra("auto_take_notes", false);
                        this.startActivity(intent);

                        break;
                    case "topic":
                        break;
                    case "prayer":
                        break;
                }
                break;
            case "feed":
                Intent intentFeed = new Intent(this, MainFeedActivity.class);
                intentFeed.putExtra("filter_flag", filter);
                startActivity(intentFeed);
                break;
            case "list":
                // Segment 3 names the list type, as in "list/church/12/lessonseries/5".
                switch(pathComponents[3])
                {
                    case "lessonseries":
                    {
                        // without a series id or subtype, open the series tab
                        if(pathComponents.length < 5) {
                            Intent intentLessons = new Intent(this, LessonSearchActivity.class);
                            intentLessons.putExtra("extra_selected_tab", LessonSearchActivity.SelectedTab.SERIES.getIndex());
                            this.startActivity(intentLessons);
                            break;
                        }
                        // "5" opens series 5 with the fixed title "Series". A word such as
                        // "sermons" is passed as the search subtype instead.
                        if (StringUtils.isNumeric(pathComponents[4])) {
                            String seriesId = pathComponents[4];
                            long seriesIdLong = Long.parseLong(seriesId);
                            Logger.getInstance().debug(TAG, "contentId: " + seriesIdLong + " assignmentId: " + assignmentId);
                            Intent intent = new Intent(this, LessonSeriesActivity.class);
                            intent.putExtra("lesson_series_id", seriesIdLong);
                            intent.putExtra("lesson_series_title", "Series");
                            this.startActivity(intent);
                            break;
                        }
                        else {
                            Intent intentLessons = new Intent(this, LessonSearchActivity.class);
                            intentLessons.putExtra("lesson_subtype", pathComponents[4]);
                            this.startActivity(intentLessons);
                            break;
                        }
                    }
                    case "lessons":
                        Intent intentLessons = new Intent(this, LessonSearchActivity.class);
                        // Only a path of exactly five segments carries a subtype. Any other length
                        // opens the plain search screen.
                        if (pathComponents.length == 5) {
                            intentLessons.putExtra("lesson_subtype", pathComponents[4]);
                        }
                        this.startActivity(intentLessons);
                        break;
                }
            case "alert":
                break;
            case "profile":
                break;
            case "link":
                // Segment 3 is the navigation key matched against the current church's links.
                String key = pathComponents[3];
                Logger.getInstance().debug(TAG, "Mobile navigation link: " + key);

                Account currentAccount = BaseApplication.getCurrentAccount();
                // Only a Church account has mobile navigation links, so any other account, or
                // none, does nothing.
                if (currentAccount == null || !(currentAccount instanceof Church)) {
                    break;
                }
                Church currentChurch = (Church) currentAccount;
                List<MobileNavigation.MobileNavigationLink> mobileNavigationLinks = currentChurch.getMobileNavigation().getLinks();

                // The break leaves only this loop, so the first link with a matching key opens,
                // with its key as title and its value as URL.
                for(MobileNavigation.MobileNavigationLink link: mobileNavigationLinks) {
                    if (link.key.equals(key)) {
                        WebActivity.setWebActivityIsOpen(true);
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra("WEB_TITLE", link.key);
                        intent.putExtra("WEB_URL", link.value);
                        intent.putExtra("MOBILE_NAVIGATION", true);
                        this.startActivity(intent);
                        break;
                    }
                }
        }
    }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

      Intent intent = getIntent();
      intent.getAction();
      Uri deepLinkData = intent.getData();

      Logger.getInstance().debug(TAG, "Deep link: " + deepLinkData);
      // A deep link routes away at once. The fields below still get values, because the rest of
      // onCreate reads them.
      if (deepLinkData != null) {
          handleDeepLink(deepLinkData);

          this.url = "".toString();
          this.title = "HOME";
          this.mobileNavigation = false;
          this.upIntentActivity = "";
          this.upIntentActivityLocation = false;
      } else {
          Bundle extras = getIntent().getExtras();
          // Each missing extra falls back to the default given here.
          this.url = extras.getString("WEB_URL", "".toString());
          this.title = extras.getString("WEB_TITLE", "HOME");
          this.mobileNavigation = extras.getBoolean("MOBILE_NAVIGATION", false);
          this.upIntentActivity = extras.getString("UP_INTENT_ACTIVITY", "");
          this.upIntentActivityLocation = extras.getBoolean("UP_INTENT_ACTIVITY_LOCATION", false);
      }

      // The layout must be set before the drawer and WebView lookups below, which search this
      // content view.
      setContentView(R.layout.activity_dashboard_web);

      //Drawer
      navigationDrawer3 = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
      drawerLayout2 = (DrawerLayout) findViewById(R.id.drawer_layout);

      navigationDrawer3.setUp(drawerLayout2, true);

      // The extras are read with non-null defaults, so this throws only if the extras supplied a
      // null.
      if (this.url == null || this.title == null) {
      throw new IllegalArgumentException("URL and Title are required");
    }

    this.webView = (WebView) findViewById(R.id.web_view);
    WebSettings webViewSettings = webView.getSettings();
    // Scripts on the loaded pages can run.
    webViewSettings.setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // hand non-web URLs to the system and close this screen
        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(i);
          finish();
        }
      }
    });

    boolean allowed = false;
    for(String scheme: allowedSchemes) {
      if (this.url.startsWith(scheme)) {
        allowed = true;
        break;
      }
    }

    if (!allowed) {
      this.url = "http://" + this.url;
    }

    // Loading starts the WebViewClient callback above, which can hand the URL off and finish this
    // activity.
    webView.loadUrl(this.url);

    ActionBar actionBar = getActionBar();
    // A deep-linked screen shows "HOME" here.
    actionBar.setTitle(this.title);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_dashboard_web, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Returning true consumes the sign-out item, and no further action is taken in this method.
    if(id == R.id.action_sign_out){
      return true;
    }

    // Any other item goes to the base activity's handling.
    return super.onOptionsItemSelected(item);
  }

}
