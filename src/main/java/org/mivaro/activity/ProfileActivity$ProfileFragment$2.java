/*
 * Error handler for the member request. It clears the pending task, hides the progress, shows
 * error_loading_member as a short toast and logs the exception under BasePhotoActivity's tag.
 */
package org.mivaro.activity;

import android.widget.Toast;

import org.codehaus.jackson.JsonNode;
import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

/**
 * Member request failed: hides the progress, tells the user and logs the exception.
 */
final class ProfileActivity$ProfileFragment$2 implements CallbackAsyncTask.OnErrorListener<JsonNode> {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$2(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(JsonNode result, Exception exception) {
        ProfileActivity$ProfileFragment.clearMemberTask(fragment);
        ProfileActivity$ProfileFragment.hideLoading(fragment);
        // Unlike the success handler, no view check guards this path, so the toast shows even when
        // the fragment's view is gone.
        Toast.makeText(BaseApplication.getAppContext(), fragment.getString(R.string.error_loading_member),
                Toast.LENGTH_SHORT).show();
        Logger.getInstance().logException(BasePhotoActivity.TAG, "", exception);
    }
}
