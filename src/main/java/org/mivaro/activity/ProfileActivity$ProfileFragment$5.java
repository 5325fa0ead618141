/*
 * Error handler for the family request that shows error_loading_friends as a short toast and logs
 * the exception. It leaves the family views alone, so rows from an earlier load stay on screen.
 */
package org.mivaro.activity;

import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.FriendCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

/**
 * Family could not be loaded: the user is told and the exception logged. familyLoaded stays false,
 * so the next resume tries again.
 */
final class ProfileActivity$ProfileFragment$5 implements CallbackAsyncTask.OnErrorListener<FriendCollection> {
    final ProfileActivity$ProfileFragment fragment;

    ProfileActivity$ProfileFragment$5(ProfileActivity$ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(FriendCollection result, Exception exception) {
        Toast.makeText(BaseApplication.getAppContext(), fragment.getString(R.string.error_loading_friends),
                Toast.LENGTH_SHORT).show();
        Logger.getInstance().logException(BasePhotoActivity.TAG, "", exception);
    }
}
