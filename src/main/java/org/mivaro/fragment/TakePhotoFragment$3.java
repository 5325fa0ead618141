/*
 * Global-layout listener that sizes the camera preview surface once the container has been
 * measured. It reads the camera's preview size and grows the surface to that aspect ratio. It then
 * shrinks the surface until it fits inside the container, and sizes the optional round mask to the
 * same box.
 */
package org.mivaro.fragment;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.Logger;
import org.mivaro.widget.RoundMaskView;

class TakePhotoFragment$3 implements ViewTreeObserver.OnGlobalLayoutListener {
    final TakePhotoFragment fragment;

    TakePhotoFragment$3(final TakePhotoFragment this$0) {
        fragment = this$0;
    }

    public void onGlobalLayout() {
        int h = fragment.previewContainer.getMeasuredHeight();
        int w = fragment.previewContainer.getMeasuredWidth();
        // Container ratio is height over width, while the preview ratio is width over height: the
        // preview size is landscape and openCamera turns the display 90 degrees, so the two
        // compare like for like.
        final float containerRatio = (float) h / w;
        if (fragment.camera != null) {
            Camera.Size size;
            try {
                size = fragment.camera.getParameters().getPreviewSize();
            } catch (RuntimeException exception) {
                Logger.getInstance().logException(TakePhotoFragment.TAG,
                        "Unable to get camera preview size", exception);
                size = null;
            }

            float ratio;
            // With no readable preview size the ratio stays 0, and the surface simply fills the
            // container.
            if (size != null) {
                ratio = (float)size.width / size.height;
            } else {
                ratio = 0.0F;
            }

            int height;
            int width;
            if (ratio > 0.0F) {
                // Example: a 1080x1920 container (ratio 1.778) and a 640x480 preview (ratio 1.333)
                // give width round(1080*1.778/1.333) = 1440 and height 1920; the width step below
                // then scales by 0.75 to 1080x1440, still 4:3.
                if (containerRatio > ratio) {
                    width = Math.round(w * containerRatio / ratio);
                    height = h;
                } else {
                    height = Math.round(ratio * h / containerRatio);
                    width = w;
                }
            } else {
                width = w;
                height = h;
            }

            // Scale down to fit height or width
            if (height > h) {
                final float sizeDown = (float)h / height;

                height = Math.round(height * sizeDown);
                width = Math.round(width * sizeDown);
            }
            // Checked after the height step, so a box already shrunk for height is shrunk again
            // only if it still overflows the width.
            if (width > w) {
                final float sizeDown = (float)w / width;

                height = Math.round(height * sizeDown);
                width = Math.round(width * sizeDown);
            }

            FrameLayout.LayoutParams layParam;
            layParam = (FrameLayout.LayoutParams)fragment.surfaceView.getLayoutParams();
            if (layParam == null) {
                layParam = new FrameLayout.LayoutParams(width, height);
            }
            layParam.width = width;
            layParam.height = height;
            layParam.gravity = 17;
            fragment.surfaceView.setLayoutParams(layParam);
            // The mask is shown only when SHOW_TARGET was set; TakePhotoFragment$5 later resizes
            // it to the captured photo.
            if (fragment.showTarget) {
                fragment.maskView = (RoundMaskView)fragment.rootView.findViewById(R.id.mask_view);
                fragment.maskView.setVisibility(View.VISIBLE);
                fragment.maskView.setMaskSize(width, height);
                fragment.maskView.invalidate();
            }
        }
    }
}
