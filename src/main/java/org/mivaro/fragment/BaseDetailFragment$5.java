/*
 * Click handler for the content photo. It reads whatever the ImageView holds at tap time and
 * extracts a bitmap when it can, then hands the result to showPhotoDetail.
 */
package org.mivaro.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

    /**
     * A tap on the content photo opens the picture it shows in the photo dialog. Nothing opens
     * until the photo has loaded.
     */
    class BaseDetailFragment$5 implements View.OnClickListener {
        final BaseDetailFragment fragment;
        /**
         * The view whose current drawable is read on each tap, not when the listener is built.
         */
        final ImageView photoImageView;

        BaseDetailFragment$5(BaseDetailFragment fragment, ImageView photoImageView) {
            this.fragment = fragment;
            this.photoImageView = photoImageView;
        }

        @Override
        public void onClick(View v) {
            Drawable drawable = photoImageView.getDrawable();
        // A faded-in photo sits in layer 1 of the TransitionDrawable that ImageLoader sets.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
            Bitmap bitmap = null;
            // Any other drawable, such as a placeholder or no drawable at all, leaves bitmap null,
            // and that null is passed on.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            BaseDetailFragment.showPhotoDetail(fragment, bitmap);
        }
    }
