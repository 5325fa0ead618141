/*
 * Loads a bitmap in the background through the application's image loader and wraps it in a
 * BitmapDrawable. The drawable's bounds are capped at maxWidth with the aspect ratio kept, and a
 * failed load returns null.
 */
package org.mivaro.task;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.mivaro.utils.BaseApplication;

public class DownloadImage extends CallbackAsyncTask {
    private final int maxWidth;
    private final String url;

    public DownloadImage(String url, int maxWidth) {
	super();
	this.url = url;
	this.maxWidth = maxWidth;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
	BitmapDrawable image = null;
	Bitmap bitmap = BaseApplication.getImageLoader()
		.loadBitmap(url, null, true, 0);
	if (bitmap != null) {
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    // The ratio is taken from the original size so the height can follow a narrowed width.
	    double ratio = (double) height / (double) width;
	    image = new BitmapDrawable(BaseApplication.getAppContext()
		    .getResources(), bitmap);
	    // TODO if image is wider than biggest device, resize it to screen
	    // width
	    if (width > maxWidth) {
		// Reached only when the image is wider than maxWidth. A 1200x800 image with maxWidth 600
		// has ratio 0.667 and ends with bounds 600x400. Only the bounds change; the bitmap itself
		// is not scaled.
		width = maxWidth;
		height = (int) (width * ratio);
	    }
	    image.setBounds(0, 0, width, height);
	}
	return image;
    }
}
