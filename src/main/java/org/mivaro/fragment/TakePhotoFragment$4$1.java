/*
 * Picture callback that runs when the camera delivers the JPEG capture. It decodes the bytes into
 * the fragment's photoBitmap, rotates it by the camera's image orientation, mirrors front-camera
 * shots and passes the result through ImageUtils.scaleBitmap with 640 by 640. With a bitmap in
 * hand it releases the camera, switches to review mode, shows the photo and wires the try-again
 * and use-photo buttons.
 */
package org.mivaro.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.CameraUtils;
import org.mivaro.utils.ImageUtils;
import org.mivaro.utils.Logger;

class TakePhotoFragment$4$1 implements Camera.PictureCallback {
    final TakePhotoFragment$4 clickListener;

    TakePhotoFragment$4$1(final TakePhotoFragment$4 this$1) {
        this.clickListener = this$1;
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        this.clickListener.fragment.photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        Matrix imageRotationMatrix = new Matrix();
        // If the orientation lookup throws, the failure is logged and the matrix keeps no
        // rotation, so the photo is used as decoded.
        try {
            final int orientation = CameraUtils.getImageOrientation(clickListener.fragment.cameraId);
            imageRotationMatrix.postRotate(orientation);
        } catch (RuntimeException exception) {
            Logger.getInstance().logException(TakePhotoFragment.TAG, "Unable to get image orientation", exception);
        }

        if(CameraUtils.getFrontCameraId() == clickListener.fragment.cameraId) {
            // The flip is added after the rotation, so it mirrors the already rotated image left
            // to right.
            imageRotationMatrix.postScale(-1, 1);
        }
        // Rotate the photo!
        clickListener.fragment.photoBitmap = Bitmap.createBitmap(clickListener.fragment.photoBitmap,
                0,
                0,
                clickListener.fragment.photoBitmap.getWidth(),
                clickListener.fragment.photoBitmap.getHeight(),
                imageRotationMatrix,
                false);

        clickListener.fragment.photoBitmap = ImageUtils.scaleBitmap(clickListener.fragment.photoBitmap, 640, 640);

        if (clickListener.fragment.photoBitmap != null) {
            // The camera is released before review, so TakePhotoFragment$6 can reopen it through
            // openCamera on try again.
            clickListener.fragment.releaseCamera();
            if (clickListener.fragment.photoBitmap != null) {
                clickListener.fragment.photoTaken = true;
                // false selects the review layout: the capture and gallery buttons are hidden, and
                // the use-photo and try-again buttons and the photo view are shown.
                clickListener.fragment.setReviewMode(false);
                final ImageView photoImageView = (ImageView)clickListener.fragment.rootView.findViewById(R.id.photo);
                photoImageView.setImageDrawable(new BitmapDrawable(clickListener.fragment.getActivity().getResources(),
                        clickListener.fragment.photoBitmap));

                // maskView is set only when the layout listener ran with showTarget, so without a
                // target there is no mask to resize.
                if (clickListener.fragment.maskView != null) {
                    // Posting defers the resize until the ImageView has laid out the new drawable,
                    // so its image matrix holds the fitted scale.
                    clickListener.fragment.maskView.post(new TakePhotoFragment$5(clickListener.fragment, photoImageView));
                }
                clickListener.fragment.tryAgainButton.setOnClickListener(new TakePhotoFragment$6(clickListener.fragment));
                clickListener.fragment.usePhotoButton.setOnClickListener(new TakePhotoFragment$7(clickListener.fragment));
            } else {
                Toast.makeText(BaseApplication.getAppContext(),
                        clickListener.fragment.getString(R.string.error_taking_photo),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
