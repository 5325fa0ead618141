/*
 * Connects image taps in rendered content text to the fragment's photo dialog. Each tapped bitmap
 * is passed on unchanged.
 */
package org.mivaro.fragment;

import android.graphics.Bitmap;

import org.mivaro.utils.MarkdownUtils;

    /**
     * A tapped image in the content text opens in the photo dialog.
     */
    class BaseDetailFragment$4 implements MarkdownUtils.MarkdownImageClickListener {
        final BaseDetailFragment fragment;

        BaseDetailFragment$4(BaseDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onImageClick(Bitmap image) {
            BaseDetailFragment.showPhotoDetail(fragment, image);
        }
    }
