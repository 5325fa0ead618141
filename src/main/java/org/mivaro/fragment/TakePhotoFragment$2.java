/*
 * Click handler for the gallery button: clears photoTaken and releases the camera, then asks a
 * BasePhotoActivity host to start its photo picker with false.
 */
package org.mivaro.fragment;

import android.view.View;

import org.mivaro.activity.BasePhotoActivity;

class TakePhotoFragment$2 implements View.OnClickListener {
    final TakePhotoFragment fragment;

    TakePhotoFragment$2(final TakePhotoFragment this$0) {
        fragment = this$0;
    }

    public void onClick(View v) {
        if (fragment.getActivity() instanceof BasePhotoActivity) {
            // Clearing photoTaken lets onResume reopen the camera if the user comes back from the
            // picker.
            fragment.photoTaken = false;
            fragment.releaseCamera();
            ((BasePhotoActivity)fragment.getActivity()).startPhotoPicker(false);
        }
    }
}
