/*
 * Error listener for the photo upload: any failure sends the user on to the main feed, with no
 * retry and the local photo file left in place.
 */
package org.mivaro.fragment;

import org.mivaro.task.CallbackAsyncTask;

class UploadTemporaryProfileImageFragment$2 implements CallbackAsyncTask.OnErrorListener {
    final UploadTemporaryProfileImageFragment fragment;

    UploadTemporaryProfileImageFragment$2(final UploadTemporaryProfileImageFragment this$0) {
        fragment = this$0;
    }

    @Override
    public final void onError(Object result, Exception ex) {
        fragment.returnToMainFeed();
    }
}
