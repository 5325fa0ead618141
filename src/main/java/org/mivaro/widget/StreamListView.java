/*
 * A ListView subclass that adds nothing beyond its constructors; its nested ViewType enum names
 * the card sizes.
 */
package org.mivaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The feed's list of assignment cards. StreamAdapter.bindTo fills it and sizes the cards from it.
 */
public class StreamListView extends ListView {

	public StreamListView(Context context) {
		super(context);
	}

	public StreamListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StreamListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * How much of each card the feed shows. The names are what view_type_pref stores.
	 */
	public enum ViewType {
		CONDENSED, MEDIUM, EXPANDED;

		/**
		 * Matches the name ignoring case; null for null or an unknown name.
		 */
		public static ViewType fromString(String name) {
			// A linear scan over the three constants; e.g. "medium" and "Medium" both give MEDIUM,
			// while "mid" or null give null, so callers supply their own default.
			for (ViewType viewType : values()) {
				if (viewType.toString().equalsIgnoreCase(name)) {
					return viewType;
				}
			}
			return null;
		}
	}
}
