/*
 * Adds a tap target at the right edge of a text field that empties it, and reports the emptying to
 * an owner. Construction picks and sizes the icon and registers the view as its own touch listener
 * and text watcher. The icon starts hidden, and setClearIconVisible adds or removes it as the
 * right compound drawable. onTouch treats the right strip as the icon only while a right drawable
 * is set. afterTextChanged calls onTextCleared whenever the text becomes empty and isSearchShowing
 * returns true.
 */
package org.mivaro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its right end. The icon is the right compound drawable from
 * the layout, or the framework's clear icon when the layout sets none; the owner decides when it
 * shows. A tap on the shown icon empties the field. Emptying the field while the listener reports
 * a search on screen, by the icon or by the keyboard, tells the listener the text was cleared.
 */
public class ClearableEditText extends EditText implements View.OnTouchListener, TextWatcher {

	/**
	 * Kept even while hidden, because hiding only takes it out of the compound drawables; onTouch
	 * reads its width to size the hit area.
	 */
	private Drawable clearIcon;
	private Listener listener;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// Drawables passed to setCompoundDrawables need explicit bounds; without them the icon
		// would draw with empty bounds and not appear.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setOnTouchListener(this);
		addTextChangedListener(this);
		// Hidden at first, even when the layout supplied its own right drawable.
		setClearIconVisible(false);
	}

	/**
	 * A touch on the shown icon clears the text instead of moving the cursor.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The hit area runs from the right padding edge back by the icon's width; e.g. width 400,
		// right padding 16 and icon width 48 take any x above 336.
		if (getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The emptied text reaches afterTextChanged, which may notify the listener.
				setText("");
			}
			// Down and move events in the strip are consumed too, so the field never treats the
			// gesture as cursor placement or selection.
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any change that leaves the text empty counts, including deleting from the keyboard, not
		// only the icon.
		if (s.length() == 0 && listener != null && listener.isSearchShowing()) {
			listener.onTextCleared();
		}
	}

	public void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		public void onTextCleared();
		public boolean isSearchShowing();
	}
}
