/*
 * Supplies the side-drawer panel: onCreateView builds a JustVisitingDrawerView, wires its sign-in,
 * sign-up, lesson search and feedback entries, and fills its links container from the current
 * church account's navigation and giving links. Navigation rows are added at once, while the
 * single giving row is added later from an ArdentGivingTask callback, falling back to the first
 * giving link when the result is blank or the task fails. The host must call setDrawer before any
 * entry is tapped, since each click handler first closes that DrawerLayout. setMember and the
 * promo setters work on drawerView, so they need onCreateView to have run.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.LessonSearchActivity;
import org.mivaro.activity.SignInActivity;
import org.mivaro.activity.WebActivity;
import org.mivaro.content.Account;
import org.mivaro.content.ArdentGiving;
import org.mivaro.content.Church;
import org.mivaro.content.LocationType;
import org.mivaro.content.MobileNavigation;
import org.mivaro.content.MobileNavigation.MobileNavigationLink;
import org.mivaro.content.Person;
import org.mivaro.task.ArdentGivingTask;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.CallbackAsyncTask.OnTaskCompleteListener;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.JustVisitingDrawerView;
import org.mivaro.widget.JustVisitingDrawerView$JustVisitingDrawerListener;

public class JustVisitingDrawerFragment extends Fragment implements JustVisitingDrawerView$JustVisitingDrawerListener {
	
	/**
	 * Supplied by the host through setDrawer and closed by every click handler here before it
	 * starts an activity.
	 */
	DrawerLayout drawer;
    LinearLayout linksContainer;
	private JustVisitingDrawerView drawerView;
	private View linksSeparator;
	
	/**
	 * Binds a fallback giving link to the already inflated textView and appends it, doing nothing
	 * when the link lacks a key or a value. Unlike the navigation rows, the URL is only parsed on
	 * click, so a malformed value still shows a row and produces a toast instead of opening
	 * WebActivity.
	 */
	final void addLink(TextView textView, final MobileNavigationLink link) {
		if (link.key != null && link.value != null) {
            textView.setText(link.key);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // Parsed only to check the format; the Intent carries the original string.
                        URL url = new URL(link.value);
                        drawer.closeDrawers();
                        WebActivity.setWebActivityIsOpen(true);
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("WEB_TITLE", link.key);
                        intent.putExtra("WEB_URL", link.value);
                        startActivity(intent);
                    } catch (MalformedURLException e){
                        Toast.makeText(BaseApplication.getAppContext(), R.string.unable_to_open_giving, Toast.LENGTH_LONG).show();
                    }
                }
            });
            linksContainer.addView(textView);
        }
	}
	
	/**
	 * Acts only for a current account whose location type is CHURCH; any other account, or a
	 * church with neither navigation nor giving links, leaves the container and separator
	 * untouched.
	 */
	private void getChurchLinks() {
		Account curAcct = BaseApplication.getCurrentAccount();
		if (curAcct != null && curAcct.getLocationType() == LocationType.CHURCH) {
			Church church = (Church)curAcct;
			MobileNavigation nav = church.getMobileNavigation();
			MobileNavigation giving = church.getMobileGiving();
			if ((nav == null || nav.getLinks() == null) && (giving == null || giving.getLinks() == null))
				return;
			
			// Clearing happens only after the early return, so an account without links keeps
			// whatever rows were already there.
			linksContainer.removeAllViews();
			linksSeparator.setVisibility(View.VISIBLE);

            // Skipped when the fragment is detached, since inflating rows needs the activity; the
            // container is then left empty with the separator visible.
            if (getActivity() != null) {
			    LayoutInflater inflater = LayoutInflater.from(getActivity());
                if (nav != null && nav.getLinks() != null) {
                    for (final MobileNavigationLink link : nav.getLinks()) {
                        try {
                            // Links whose value is not a valid URL, for example one without a
                            // protocol such as http, throw here and are skipped without any row or
                            // message.
                            URL url = new URL(link.value);
                            TextView textView = (TextView) inflater.inflate(R.layout.navigation_drawer_link, null);
                            if (textView != null) {
                                textView.setText(link.key);
                                textView.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        drawer.closeDrawers();
                                        WebActivity.setWebActivityIsOpen(true);
                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        intent.putExtra("WEB_TITLE", link.key);
                                        intent.putExtra("WEB_URL", link.value);
                                        startActivity(intent);
                                    }
                                });
                                linksContainer.addView(textView);
                            }
                        } catch (MalformedURLException ignored) {
                        }
                    }
                }
                // The first giving link, if any, is the fallback used when the per-member giving
                // lookup yields nothing usable or fails.
                final MobileNavigationLink defaultGivingUrl = ((giving != null) && (giving.getLinks() != null) && (giving.getLinks().size() > 0)) ? giving.getLinks().get(0) : null;
                // Inflated now but added to the container only once a giving link is resolved, so
                // it lands after all navigation rows; if nothing resolves it is never shown.
                final TextView textView = (TextView)inflater.inflate(R.layout.navigation_drawer_link, null);
                // The member-specific lookup needs a member id; without a member the fallback link
                // is used right away.
                if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null) {
                    ArdentGivingTask ardentGivingTask = new ArdentGivingTask(BaseApplication.getCurrentAccount().getMember().getId());
                    ardentGivingTask.setOnTaskCompletableListener(new OnTaskCompleteListener() {

                        @Override
                        public final void onTaskComplete(final Object result) {
                            ArdentGiving ardentGiving = (ArdentGiving) result;
                            // A blank URL, or the literal text "null", counts as no giving URL;
                            // for example a result of "null" sends defaultGivingUrl to addLink.
                            if (ardentGiving.getUrl() != null && !ardentGiving.getUrl().isEmpty() && !ardentGiving.getUrl().equals("null")) {
                                try {
                                    URL url = new URL(ardentGiving.getUrl());
                                    // The row is labelled with the give string rather than with
                                    // any key from the result.
                                    final String text = BaseApplication.getAppContext().getString(R.string.give);
                                    final String linkUrl = ardentGiving.getUrl();
                                    textView.setText(text);
                                    textView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            drawer.closeDrawers();
                                            WebActivity.setWebActivityIsOpen(true);
                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            intent.putExtra("WEB_TITLE", text);
                                            intent.putExtra("WEB_URL", linkUrl);
                                            startActivity(intent);
                                        }
                                    });
                                    linksContainer.addView(textView);
                                } catch (MalformedURLException e) {
                                    // An invalid member giving URL shows a toast and does not fall
                                    // back to the default link.
                                    Toast.makeText(BaseApplication.getAppContext(), R.string.unable_to_open_giving, Toast.LENGTH_LONG).show();
                                }
                            } else if (defaultGivingUrl != null) {
                                addLink(textView, defaultGivingUrl);
                            }
                        }
                    });
                    ardentGivingTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                        @Override
                        public void onError(Object curActivity, Exception e) {
                            // Any task error falls back to the default giving link when one
                            // exists.
                            if (defaultGivingUrl != null) {
                                addLink(textView, defaultGivingUrl);
                            }
                        }
                    });
                    ardentGivingTask.execute();
                } else if (defaultGivingUrl != null) {
                    addLink(textView, defaultGivingUrl);
                }
            }
		}
	}

	/**
	 * Opens sign-in with flags marking the visiting flow; sign-up below also asks to use the
	 * current church.
	 */
	@Override
	public void onSignInClicked() {
		drawer.closeDrawers();
		Intent intent = new Intent(getActivity(), SignInActivity.class);
		intent.putExtra("extra_sign_in", true);
		intent.putExtra("extra_just_visiting", true);
        startActivity(intent);
	}

	@Override
	public void onSignUpClicked() {
		drawer.closeDrawers();
		Intent intent = new Intent(getActivity(), SignInActivity.class);
		intent.putExtra("extra_sign_up", true);
		intent.putExtra("extra_use_current_church", true);
		intent.putExtra("extra_just_visiting", true);
        startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built in code rather than inflated, and this fragment receives its sign-in
		// and sign-up callbacks.
		drawerView = new JustVisitingDrawerView(getActivity());
		drawerView.setListener(this);

        linksContainer = (LinearLayout) drawerView.findViewById(R.id.navigation_drawer_links);
        linksSeparator = drawerView.findViewById(R.id.navigation_drawer_links_separator);
        linksContainer.removeAllViews();
        
        getChurchLinks();
        
        drawerView.findViewById(R.id.sermon_series).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                startActivity(new Intent(getActivity(), LessonSearchActivity.class));
            }
        });
        
        drawerView.findViewById(R.id.feedback).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawer.closeDrawers();
            	// Marks the web activity as open before launching it, as every web link here does.
            	WebActivity.setWebActivityIsOpen(true);
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("WEB_TITLE", getString(R.string.feedback_title));
                intent.putExtra("WEB_URL", getString(R.string.feedback_url));
                startActivity(intent);
			}
        });

		return drawerView;
	}
	
	public void setDrawer(DrawerLayout drawer) {
		this.drawer = drawer;
	}
	
    /**
     * Only pending, denied and frozen members change the drawer; any other member, or null, leaves
     * the promo text and buttons as they are. The pending branch keeps the existing sub-text click
     * listener, while denied and frozen clear it.
     */
    public void setMember(Person member) {
    	if (member != null) {
	    	if (member.isPending()) {
	    		setPromoText(BaseApplication.getAppContext().getString(R.string.account_pending_approval));
	    		setPromoSubText(BaseApplication.getAppContext().getString(R.string.preview_full_features));
	    		drawerView.hideSignInButton();
	    		drawerView.hideSignUpButton();
	    	} else if (member.isDenied()) {
	    		setPromoText(BaseApplication.getAppContext().getString(R.string.account_denied));
	    		setPromoSubText(BaseApplication.getAppContext().getString(R.string.enjoy_public_content));
	    		setPromoSubTextOnClickListener(null);
	    		drawerView.hideSignUpButton();
	    		drawerView.hideSignInButton();
	    	} else if (member.isFrozen()) {
	    		setPromoText(BaseApplication.getAppContext().getString(R.string.account_frozen));
	    		setPromoSubText(BaseApplication.getAppContext().getString(R.string.enjoy_public_content));
	    		setPromoSubTextOnClickListener(null);
	    		drawerView.hideSignUpButton();
	    		drawerView.hideSignInButton();
	    	}
    	}
    }
    
    /**
     * Passes straight to drawerView, so it needs onCreateView to have created that view.
     */
    public void setPromoSubText(String text) {
    	drawerView.setPromoSubText(text);
    }

    public void setPromoSubTextOnClickListener(OnClickListener listener) {
    	drawerView.setPromoSubTextOnClickListener(listener);
    }
    
    public void setPromoText(String text) {
    	drawerView.setPromoText(text);
    }

}
