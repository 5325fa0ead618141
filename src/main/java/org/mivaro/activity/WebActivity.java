package org.mivaro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Assignment;
import org.mivaro.content.Person;
import org.mivaro.content.ShareLocation;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;

public class WebActivity extends BaseActivity {
	private static final String logTag = WebActivity.class.getSimpleName();
	
	protected String url;
	protected String title;
	/**
	 * Boxed values filled from getBoolean with a false default; mobileNavigation only changes the
	 * analytics event type.
	 */
	protected Boolean mobileNavigation;
	/**
	 * A fully qualified class name for Up navigation; an empty string means the manifest parent is
	 * used.
	 */
	protected String upIntentActivity;
	protected Boolean upIntentActivityLocation;
	protected WebView webView;
	
	/**
	 * Static, so it reflects the last onResume or onStop of any instance rather than of one
	 * particular screen.
	 */
	private static boolean activityOpen = false;
	/**
	 * Matched with startsWith against the raw extra; the trailing colon means "https:" is a
	 * separate prefix, not covered by "http:".
	 */
	private static final ArrayList<String> allowedSchemes = new ArrayList<String>();

	static {
		allowedSchemes.add("https:");
		allowedSchemes.add("http:");
		allowedSchemes.add("tel:");
		allowedSchemes.add("mailto:");
	}

	public static boolean isActivityOpen() {
		return activityOpen;
	}

	public static void setWebActivityIsOpen(boolean isActive) {
		activityOpen = isActive;
	}

	@Override
	protected void onCreate(final Bundle state) {
		super.onCreate(state);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		Person currentUser = BaseApplication.getCurrentAccount().getMember();
		// Members who are missing or inactive get the visiting layout; both layouts must contain
		// web_view.
		if (currentUser == null || !currentUser.isActive()) {
			setContentView(R.layout.activity_web_visiting);
		} else {
			setContentView(R.layout.activity_web);
		}

		// Initialize required data
		final Bundle extras = getIntent().getExtras();
		this.url = extras.getString("WEB_URL");
		this.title = extras.getString("WEB_TITLE");
		this.mobileNavigation = extras.getBoolean("MOBILE_NAVIGATION", false);
		this.upIntentActivity = extras.getString("UP_INTENT_ACTIVITY", "");
		this.upIntentActivityLocation = extras.getBoolean("UP_INTENT_ACTIVITY_LOCATION", false);
		// Both extras are required; if either is missing, onCreate stops with this exception.
		if (this.url == null || this.title == null) {
			throw new IllegalArgumentException("URL and Title are required");
		}
		
		// Initialize WebView
		this.webView = (WebView) this.findViewById(R.id.web_view);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new WebViewClient() {
			// Filter URLs and launch the correct Intents
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checked as each load starts, so links to tel: or mailto: that appear while
				// browsing also leave the app's WebView.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					WebActivity.this.startActivity(intent);
					WebActivity.this.finish();
				}
			}
		});

		// Make sure there is a scheme - if not, default to http
		boolean isAllowedScheme = false;
		for (String scheme : allowedSchemes) {
			if (this.url.startsWith(scheme)) {
				isAllowedScheme = true;
				break;
			}
		}
		if (!isAllowedScheme) {
			this.url = "http://" + this.url;
		}
				
		this.webView.loadUrl(this.url);
		getActionBar().setTitle(title);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed only when there is web history; otherwise the default handling closes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean navigated = false;
			if (this.webView.canGoBack()) {
				this.webView.goBack();
				navigated = true;
			}
			if (navigated) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();
		try {
			switch (id)
			{
			case android.R.id.home:
				getDrawer().closeDrawers();
				if (this.upIntentActivity.isEmpty()) {
					NavUtils.navigateUpFromSameTask(this);
				} else {
					// Build the parent intent, passing the current location back when requested
					final Intent parentIntent = new Intent(this, Class.forName(this.upIntentActivity));
					// The extras come from the app-wide current share location and selected
					// assignment; any exception here is logged by the generic catch.
					if (this.upIntentActivityLocation) {
						ShareLocation currentShareLocation = BaseApplication.getCurrentShareLocation();
						Assignment currentAssignment = BaseApplication.getSelectedItem();
						parentIntent.putExtra("extra_location_id", currentShareLocation.getId());
						parentIntent.putExtra("extra_assignment_id", currentAssignment.getId());
						parentIntent.putExtra("extra_model_name", currentShareLocation.getLocationType().getName());
						parentIntent.putExtra("extra_content_type", currentAssignment.getContentTypeName());
					}
					NavUtils.navigateUpTo(this, parentIntent);
				}
				return true;
			default:
				break;
			}
		} catch(ClassNotFoundException ex){
			Logger.getInstance().logException(logTag, "", ex);
		} catch(Exception ex){
			Logger.getInstance().logException(logTag, "", ex);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		Map<String, Object> extraInfo = new HashMap<String, Object>();
		String type = "Web View";
		if (this.mobileNavigation) {
			type = "Church Info Link";
		}
		extraInfo.put("name", this.title);
		extraInfo.put("link", this.url);
		// Runs on every resume, including a return from another screen, and logs the title and the
		// URL after any http prefix.
		TableAnalytics.trackEvent(null, "View", type, extraInfo);
		
		super.onResume();
		// Set after super.onResume, so the flag is true only once the activity is resumed.
		setWebActivityIsOpen(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		setWebActivityIsOpen(false);
	}

}
