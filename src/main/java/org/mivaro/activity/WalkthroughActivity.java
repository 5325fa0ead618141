/*
 * Runs a five-page intro walkthrough. A ViewPager draws one full-screen background image per page,
 * while the title, description and skip button sit outside the pager and are rewritten in
 * onPageSelected. Pages three to five also start a fade pulse on an overlay image for that page,
 * and one shared AnimatorSet ensures only one pulse runs at a time. onCreate must find every view
 * before page events arrive, since onPageSelected uses all of them. The skip button records that
 * the first run is over and moves on to sign-in.
 */
package org.mivaro.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.CirclePageIndicator;

public class WalkthroughActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * Receives the pager in onCreate and forwards page-change events to this activity.
	 */
	private CirclePageIndicator pageIndicator;
	
	private TextView titleText;
	private TextView descriptionText;
	private TextView skipButton;
	private ImageView pulserPageThree;
	private ImageView pulserPageFour;
	private ImageView pulserPageFive;
	/**
	 * Shared by all three pulser pages, so starting a pulse for one page cancels any pulse still
	 * running for another.
	 */
	private AnimatorSet pulseAnimator;
	
	/**
	 * Static so it keeps no hidden outer reference; the explicit activity reference supplies the
	 * Context for views and drawables.
	 */
	static class WalkthroughPagerAdapter extends PagerAdapter {
		final WalkthroughActivity activity;
		private WalkthroughPagerAdapter(final WalkthroughActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Fixed at five; positions 0 to 4 must match the cases in instantiateItem and
			// onPageSelected.
			return 5;
		}

		// Creates the background image for the given page
		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			// A position outside 0 to 4 would leave this ImageView with no drawable.
			ImageView view = new ImageView(this.activity);
			switch (position) {
			case 0:
				view.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.background_intro_step1));
				break;
			case 1:
				view.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.background_intro_step2));
				break;
			case 2:
				view.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.background_intro_step3));
				break;
			case 3:
				view.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.background_intro_step4));
				break;
			case 4:
				view.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.background_intro_step5));
				break;
			}

			// The pager expects instantiateItem to add its view; destroyItem later removes the
			// same object returned here.
			container.addView(view);
			return view;
		}

		// Removes the page's view from the container
		@Override
		public final void destroyItem(final ViewGroup container, final int position, final Object object) {
			container.removeView((View) object);
		}

		@Override
		public final boolean isViewFromObject(final View view, final Object object) {
			// The key returned by instantiateItem is the view itself, so a page matches only its
			// own view.
			return object.equals(view);
		}
	}
	
	/**
	 * Plays two fade-in/fade-out pairs and then one last fade-in, five 500 ms steps in sequence,
	 * about 2500 ms in all. The image ends fully opaque and stays visible after the pulse.
	 */
	private void startPulse(ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		List<Animator> pulseAnimators = new ArrayList<Animator>();

		for (int i = 1; i <=2; i++) {
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0f, 1f);
			fadeIn.setDuration(500);
			pulseAnimators.add(fadeIn);
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f, 0f);
			fadeOut.setDuration(500);
			pulseAnimators.add(fadeOut);
		}
		ObjectAnimator pulseFadeIn = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0f, 1f);
		pulseFadeIn.setDuration(500);
		pulseAnimators.add(pulseFadeIn);
		
		// Cancelling stops an older set from fighting the new one over alpha; the previous page's
		// image is hidden afterwards in onPageSelected.
		if (pulseAnimator != null && pulseAnimator.isRunning()) {
			pulseAnimator.cancel();
		}
		// A new set is built on each call, because the animators target the image passed in.
		pulseAnimator = new AnimatorSet();
		pulseAnimator.playSequentially(pulseAnimators.toArray(new Animator[pulseAnimators.size()]));
		pulseAnimator.start();
	}
	
	// Called when a page is selected
	@Override
	public final void onPageSelected(int position) {
		switch (position) {
		case 0:
			titleText.setText(getString(R.string.intro_page1_title));
			descriptionText.setText(getString(R.string.intro_page1_description));
			break;
		case 1:
			titleText.setText(getString(R.string.intro_page2_title));
			descriptionText.setText(getString(R.string.intro_page2_description));
			break;
		case 2:
			titleText.setText(getString(R.string.intro_page3_title));
			descriptionText.setText(getString(R.string.intro_page3_description));
			startPulse(pulserPageThree);
			break;
		case 3:
			titleText.setText(getString(R.string.intro_page4_title));
			descriptionText.setText(getString(R.string.intro_page4_description));
			startPulse(pulserPageFour);
			break;
		case 4:
			titleText.setText(getString(R.string.intro_page5_title));
			descriptionText.setText(getString(R.string.intro_page5_description));
			startPulse(pulserPageFive);
			// Only the last page relabels the button; the block below restores the skip label when
			// the user swipes back.
			skipButton.setText(getString(R.string.intro_get_started));
			break;
		}
		// For pages 0 to 3 the skip label comes back and the page-five pulser is hidden. For
		// example, moving from page 4 to page 3 turns "get started" back into "skip".
		if (position < 4) {
			skipButton.setText(getString(R.string.intro_skip));
			skipButton.setVisibility(View.VISIBLE);
			pulserPageFive.setVisibility(View.INVISIBLE);
		}
		// Hides each pulser that does not belong to the current page, so at most one overlay stays
		// visible.
		if (position != 2) {
			pulserPageThree.setVisibility(View.INVISIBLE);
		}
		if (position != 3) {
			pulserPageFour.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View content = LayoutInflater.from(this).inflate(R.layout.activity_walkthrough, null);
		setContentView(content);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.intro_pager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.intro_indicator);
		// The adapter must be set before the indicator is attached, since the indicator reads the
		// pager's pages.
		viewPager.setAdapter(new WalkthroughPagerAdapter(this));
		pageIndicator.setViewPager(viewPager);
		// The listener goes on the indicator, which takes the pager's page-change callbacks and
		// passes them on.
		pageIndicator.setOnPageChangeListener(this);
		
		titleText = (TextView) findViewById(R.id.walkthrough_title);
		descriptionText = (TextView) findViewById(R.id.walkthrough_text);
		skipButton = (TextView) findViewById(R.id.intro_skip);
		pulserPageThree = (ImageView) findViewById(R.id.pulser_pagethree);
		pulserPageFour = (ImageView) findViewById(R.id.pulser_pagefour);
		pulserPageFive = (ImageView) findViewById(R.id.pulser_pagefive);
		
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// apply() writes asynchronously, so navigation is not held up by the disk write.
				final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						BaseApplication.getAppContext()).edit();
				editor.putBoolean("first_run", false);
				editor.apply();
				
				// Go onwards
				WalkthroughActivity.this.startActivity(new Intent(WalkthroughActivity.this, SignInActivity.class));
				// Must follow startActivity to apply the slide animations to this transition;
				// finish() then keeps Back from returning to the walkthrough.
				WalkthroughActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				WalkthroughActivity.this.finish();
				
			}
		});
	}
}
