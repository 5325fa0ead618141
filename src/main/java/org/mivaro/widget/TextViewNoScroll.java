/*
 * A stateless touch listener that several TextViews can share; each call works only from the view
 * and the event passed in.
 */
package org.mivaro.widget;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listener for a TextView whose movement method would otherwise scroll its capped text. A
 * tap on a link runs the link; a drag is swallowed, so the text never scrolls; any other touch
 * goes on to the TextView, so its own click listener still fires.
 */
public class TextViewNoScroll implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView textView = (TextView) v;
		int action = event.getAction();

		if (action == MotionEvent.ACTION_MOVE) {
			// Returning true for every move keeps the movement method from scrolling, so a drag
			// never reaches it.
			return true;
		}

		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
				&& textView.getText() instanceof Spanned && textView.getLayout() != null) {
			// Converts the touch point into layout coordinates by removing the padding and adding
			// any scroll already applied; e.g. x 50 with left padding 10 and no scroll gives 40.
			int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
			int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();

			Layout layout = textView.getLayout();
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);

			// A zero-width range at the offset finds the spans that cover that character; only the
			// first one found is run.
			ClickableSpan[] links = ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class);
			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(textView);
				}
				// A down on a link is consumed as well, so the TextView's own click listener does
				// not also fire for a tap on a link.
				return true;
			}
		}
		return false;
	}
}
