/*
 * Click handler for the skip button: when the host is a BasePhotoActivity, it pops this fragment
 * off the back stack, then reports a photo update with code 1.
 */
package org.mivaro.fragment;

import android.view.View;

import org.mivaro.activity.BasePhotoActivity;

class TakePhotoFragment$1 implements View.OnClickListener {
    final TakePhotoFragment fragment;

    TakePhotoFragment$1(final TakePhotoFragment this$0) {
        fragment = this$0;
    }

    public void onClick(View v) {
        if (fragment.getActivity() instanceof BasePhotoActivity) {
            fragment.getActivity().getFragmentManager().popBackStack();
            ((BasePhotoActivity)fragment.getActivity()).notifyPhotoUpdated(1);
        }
    }
}
