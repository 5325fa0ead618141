/*
 * Error listener for the profile update: a failure still moves on to the main feed and leaves the
 * current member and the local photo file unchanged.
 */
package org.mivaro.fragment;

import org.mivaro.task.CallbackAsyncTask;

class UploadTemporaryProfileImageFragment$4 implements CallbackAsyncTask.OnErrorListener {
    final UploadTemporaryProfileImageFragment fragment;

    UploadTemporaryProfileImageFragment$4(final UploadTemporaryProfileImageFragment this$0) {
        fragment = this$0;
    }

    @Override
    public final void onError(Object result, Exception ex) {
        fragment.returnToMainFeed();
    }
}
