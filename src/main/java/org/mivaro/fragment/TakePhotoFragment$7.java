/*
 * Use-photo click handler: on a BasePhotoActivity host it pops this fragment, hands over the
 * captured bitmap after ImageUtils.cropToSquare, and reports a photo update with code 1.
 */
package org.mivaro.fragment;

import android.view.View;

import org.mivaro.activity.BasePhotoActivity;
import org.mivaro.utils.ImageUtils;

class TakePhotoFragment$7 implements View.OnClickListener {
    final TakePhotoFragment fragment;

    TakePhotoFragment$7(final TakePhotoFragment this$0) {
        fragment = this$0;
    }

    public void onClick(View v) {
        if (fragment.getActivity() instanceof BasePhotoActivity) {
            // The bitmap is stored before notifyPhotoUpdated, so it is already set when the host
            // is notified.
            fragment.getActivity().getFragmentManager().popBackStack();
            ((BasePhotoActivity)fragment.getActivity()).setSavedBitmap(ImageUtils.cropToSquare(fragment.photoBitmap));
            ((BasePhotoActivity)fragment.getActivity()).notifyPhotoUpdated(1);
        }
    }
}
