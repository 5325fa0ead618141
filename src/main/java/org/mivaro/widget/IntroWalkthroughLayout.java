/*
 * Hosts the intro walkthrough layout and places its pager inside a 361 by 455 dp design box that
 * is scaled to fit the view and centred in it. onMeasure sizes the pager against that box.
 * onLayout finds the box's offset, puts the pager at a fixed design position within it and makes
 * every other child fill the whole view. Both passes use the same scale, the smaller of the width
 * and height ratios to the design size.
 */
package org.mivaro.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;

public class IntroWalkthroughLayout extends FrameLayout {
	private ViewPager viewPager;
	
	public IntroWalkthroughLayout(Context context) {
		super(context);
		inflateWalkthrough(context);
	}

	public IntroWalkthroughLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateWalkthrough(context);
	}

	public IntroWalkthroughLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateWalkthrough(context);
	}
	
	private void inflateWalkthrough(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_intro_walkthrough, this, true);
		viewPager = (ViewPager)findViewById(R.id.intro_pager);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		double measuredWidth = getMeasuredWidth();
		double measuredHeight = getMeasuredHeight();
		
		if (measuredWidth != 0) {
			double widthWrap, heightWrap;
			double viewRatio = measuredHeight / measuredWidth;
			double intrinsicRatio = 455.0 / 361.0; //Height to width
			// A view taller than the design ratio fits the box to its width and leaves space above
			// and below; a wider view fits the box to its height. For 722×1000 px at density 2,
			// the ratio 1.385 exceeds 1.260, so the box is 722×910 and paddingTop is 45.
			if (viewRatio < intrinsicRatio) {
				heightWrap = measuredHeight;
				widthWrap = measuredHeight / intrinsicRatio;
			}
			else {
				widthWrap = measuredWidth;
				heightWrap = measuredWidth * intrinsicRatio;
			}
			
			// Edit mode uses density 1 instead of reading the application's display metrics.
			float density = isInEditMode() ? 1 :
					BaseApplication.getAppContext().getResources().getDisplayMetrics().density;
			double heightScale = measuredHeight / (455.0 * density);
			double widthScale = measuredWidth / (361.0 * density);
			double scale = Math.min(heightScale, widthScale);
			
			double paddingTop = 0;
			if (heightWrap < measuredHeight)
				paddingTop = (measuredHeight - heightWrap) / 2;
			
			double paddingLeft = 0;
			if (widthWrap < measuredWidth)
				paddingLeft = (measuredWidth - widthWrap) / 2;
			
			// The design offset of 85.5 by 58 dp is scaled and added to the centring padding; in
			// the example above the scale is 1, which gives left 171 and top 45 + 116 = 161.
			int viewPagerLeft = (int)Math.round(paddingLeft + 85.5 * scale * density);
			int viewPagerTop = (int)Math.round(paddingTop + 58.0 * scale * density);
			int viewPagerWidth = viewPager.getMeasuredWidth();
			int viewPagerHeight = viewPager.getMeasuredHeight();
			viewPager.layout(viewPagerLeft, viewPagerTop, viewPagerLeft + viewPagerWidth, 
					viewPagerTop + viewPagerHeight);
		}
		
		for (int i=0; i<getChildCount(); i++) {
			View v = getChildAt(i);
			if (!v.equals(viewPager)) {
				v.layout(0, 0, right - left, bottom - top);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = isInEditMode() ? 1 :
				BaseApplication.getAppContext().getResources().getDisplayMetrics().density;
		
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		int width = resolveSize(maxWidth, widthMeasureSpec);
		int height = resolveSize(maxHeight, heightMeasureSpec);

		double heightScale = height / (455.0 * density);
		double widthScale = width / (361.0 * density);
		double scale = Math.min(heightScale, widthScale);
		
		// When the width resolves to 0, no child is measured, and onLayout then skips placing the
		// pager.
		if (width != 0) {
			double viewPagerWidth = 190 * density;
			double viewPagerHeight = 329 * density;
			for (int i=0; i<getChildCount(); i++) {
				View v = getChildAt(i);
				if (v instanceof ViewPager) {
					// The pager may take at most 190×329 dp times the scale, which is 380×658 px
					// for 722×1000 px at density 2; other children get this view's own specs.
					v.measure(
							MeasureSpec.makeMeasureSpec((int)(viewPagerWidth * scale), MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec((int)(viewPagerHeight * scale), MeasureSpec.AT_MOST));
				}
				else {
					v.measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
		setMeasuredDimension(width, height);
	}
}
