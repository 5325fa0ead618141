/*
 * Click handler for the capture button: asks the camera for a picture and passes only a JPEG
 * callback, TakePhotoFragment$4$1.
 */
package org.mivaro.fragment;

import android.view.View;

class TakePhotoFragment$4 implements View.OnClickListener {
    final TakePhotoFragment fragment;

    TakePhotoFragment$4(final TakePhotoFragment this$0) {
        fragment = this$0;
    }

    public void onClick(final View v) {
        fragment.camera.takePicture(null, null, new TakePhotoFragment$4$1(this));
    }
}
