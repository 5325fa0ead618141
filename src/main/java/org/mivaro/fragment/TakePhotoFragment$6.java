/*
 * Try-again click handler: clears photoTaken, restores the camera controls with
 * setReviewMode(true) and reopens the camera that was released after capture.
 */
package org.mivaro.fragment;

import android.view.View;

class TakePhotoFragment$6 implements View.OnClickListener {
    final TakePhotoFragment fragment;

    TakePhotoFragment$6(final TakePhotoFragment this$0) {
        fragment = this$0;
    }

    public void onClick(View v) {
        fragment.photoTaken = false;
        fragment.setReviewMode(true);
        fragment.openCamera();
    }
}
