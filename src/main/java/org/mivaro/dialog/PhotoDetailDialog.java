/*
 * Shows the hosting activity's content bitmap in a borderless dialog scaled to fit the full screen
 * width and 90% of its height, and dismisses it when tapped. The image is taken from a
 * BaseDetailActivity. When there is no activity, no inflated view or no bitmap, a fallback empty
 * dialog is returned and the fragment dismisses itself.
 */
package org.mivaro.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.BaseDetailActivity;
import org.mivaro.utils.BaseApplication;

public class PhotoDetailDialog extends DialogFragment {
    public final static String logTag = PhotoDetailDialog.class.getSimpleName();

    public static PhotoDetailDialog newInstance() {
        PhotoDetailDialog detailPhoto = new PhotoDetailDialog();
        return detailPhoto;
    }

    /**
     * onCreateDialog must return a Dialog, so after requesting dismissal an empty AlertDialog is
     * built, from the application context when no activity is attached.
     */
    private Dialog createFallbackDialog() {
        this.dismiss();
        return (this.getActivity() != null ? new AlertDialog.Builder(this.getActivity()).create() : new AlertDialog.Builder(BaseApplication.getAppContext()).create());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(null == getActivity()) {
            return this.createFallbackDialog();
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View detailView = inflater.inflate(R.layout.dialog_photo_detail, null, false);
        if(null == detailView) {
            return this.createFallbackDialog();
        }
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final ImageView photoDetailImageView = (ImageView) detailView.findViewById(R.id.photo_detail_image);

        Bitmap imageBitmap = null;
        if(null != getActivity()
                && getActivity() instanceof BaseDetailActivity) {
            imageBitmap = ((BaseDetailActivity) getActivity()).getContentBitmap();
        }

        if(null == imageBitmap) {
            return this.createFallbackDialog();
        }

        photoDetailImageView.setImageDrawable(new BitmapDrawable(getResources(), imageBitmap));

        int bitmapWidth = imageBitmap.getWidth();
        int bitmapHeight = imageBitmap.getHeight();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = Math.round(displayMetrics.widthPixels * 1.0f);
        int height = Math.round(displayMetrics.heightPixels * 0.9f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoDetailImageView.getLayoutParams();
        if(null == layoutParams) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        }
        // Scales along the longer side first, then falls back to the other side if that overflows.
        // Example with a 1080x1920 screen, which gives a 1080x1728 limit: a 1000x2000 bitmap gives
        // ratio 1728/2000 = 0.864, and 1000 × 0.864 = 864 fits, so the view becomes 864x1728.
        float ratio;
        if(bitmapHeight > bitmapWidth) {
            ratio = (float) height / bitmapHeight;
            if( (bitmapWidth * ratio) > width) {
                ratio = (float) width / bitmapWidth;
            }
        } else {
            ratio = (float) width / bitmapWidth;
            if((bitmapHeight * ratio) > height) {
                ratio = (float) height / bitmapHeight;
            }
        }
        layoutParams.width = Math.round(bitmapWidth * ratio);
        layoutParams.height = Math.round(bitmapHeight * ratio);
        photoDetailImageView.setLayoutParams(layoutParams);

        final int finalWidth = layoutParams.width;
        final int finalHeight = layoutParams.height;

        if(photoDetailImageView.getViewTreeObserver() != null) {
            // The window size is applied just before the first draw, when getDialog() is
            // available. The listener removes itself so that it runs only once, and returning
            // false cancels that drawing pass so that the frame is redrawn at the new size.
            photoDetailImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    photoDetailImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    if(null != getDialog()) {
                        getDialog().getWindow().setLayout(finalWidth, finalHeight);
                    }

                    return false;
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.create();
        // Zero spacing removes the dialog's default padding, so the window matches the scaled
        // image.
        dialog.setView(detailView,0,0,0,0);
        return dialog;
    }
}
