/*
 * Runnable that sizes the round mask to the area the photo actually fills in its ImageView. It
 * multiplies the drawable's bounds by the scale entries of the view's image matrix.
 */
package org.mivaro.fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class TakePhotoFragment$5 implements Runnable {
    final TakePhotoFragment fragment;
    final ImageView imageView;

    TakePhotoFragment$5(final TakePhotoFragment this$0,
                        final ImageView imageView) {
        fragment = this$0;
        this.imageView = imageView;
    }

    public void run() {
        final float[] array = new float[9];

        if (this.imageView != null) {
            if (this.imageView.getImageMatrix() != null) {
                this.imageView.getImageMatrix().getValues(array);

                // Scale factors of the image matrix
                final float scaleX = array[0];
                // Indices 0 and 4 of the 3x3 matrix values are the x and y scale factors.
                final float scaleY = array[4];
                final Drawable drawable = this.imageView.getDrawable();
                if (drawable != null) {
                    final Rect bounds = drawable.getBounds();
                    // Example: 640x640 bounds shown at scale 0.5 give a 320x320 mask; the products
                    // are truncated, not rounded.
                    fragment.maskView.setMaskSize((int)(scaleX * bounds.width()), (int)(scaleY * bounds.height()));
                    fragment.maskView.invalidate();
                }
            }
        }

    }
}
