/*
 * Cancel handler for the member request. It clears the task and hides the progress only when no
 * newer request is still running.
 */
package org.mivaro.activity;

import org.mivaro.task.CallbackAsyncTask;

/**
 * Member request cancelled, which getMember does before starting a newer one.
 */
final class ProfileActivity$ProfileFragment$3 implements CallbackAsyncTask.OnCancelListener {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$3(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        // The cancel arrives after the newer task was started; its progress stays up then.
        if (fragment.memberTask == null || fragment.memberTask.isCancelled()) {
            ProfileActivity$ProfileFragment.clearMemberTask(fragment);
            ProfileActivity$ProfileFragment.hideLoading(fragment);
        }
    }
}
