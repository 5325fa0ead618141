/*
 * Adds one optional listener that is called after the base ScrollView has handled each scroll
 * change; no other behaviour changes.
 */
package org.mivaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each change of its scroll position to a listener, so a screen can
 * move its header or background along with the content.
 */
public class CustomScrollView extends ScrollView {

	/**
	 * Holds at most one listener; a later call to setOnScrollChangedListener replaces it, and
	 * passing null stops the reports.
	 */
	private OnScrollChangedListener onScrollChangedListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base class runs first, and the four values are passed on unchanged; e.g. a scroll of
		// 20 pixels down arrives as t=120 and oldt=100.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		onScrollChangedListener = listener;
	}

	/**
	 * Gets the new and the old horizontal (l) and vertical (t) scroll positions, in pixels.
	 */
	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
