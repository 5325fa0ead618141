/*
 * Delegates drawing, alpha, colour filter and opacity to an inner drawable set later, and acts as
 * an empty, transparent drawable until then.
 */
package org.mivaro.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Placeholder for an image inside a TextView's text while the image downloads. It draws nothing
 * until setDrawable hands it the loaded image, which is then drawn within this drawable's bounds.
 * The TextView it lives in is kept so the caller can redraw it once the image arrives.
 */
public class URLDrawable extends Drawable {
	/**
	 * Fixed at construction; only stored and returned, never used by this class's own drawing.
	 */
	private final TextView container;
	private Drawable drawable;

	public URLDrawable(TextView container) {
		this.container = container;
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			// The inner drawable is given this placeholder's bounds on every draw, so the size set
			// on the placeholder decides how the image is scaled.
			drawable.setBounds(getBounds());
			drawable.draw(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and colour filter set before the image loads are not stored, so they do not reach
		// an image set later.
		if (drawable != null) {
			drawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (drawable != null) {
			drawable.setColorFilter(colorFilter);
		}
	}

	@Override
	public int getOpacity() {
		// TRANSPARENT before loading matches the fact that nothing is drawn.
		return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
	}

	public TextView getContainer() {
		return container;
	}

	/**
	 * Null until the image has loaded.
	 */
	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
