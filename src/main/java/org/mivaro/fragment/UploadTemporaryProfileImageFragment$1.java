/*
 * Completion listener for the profile photo upload. It reads filebin_id from the first element of
 * the JSON result and passes it to updateProfile for the current account's member.
 * UploadTemporaryProfileImageFragment$3 handles the returned person and
 * UploadTemporaryProfileImageFragment$4 handles a failure.
 */
package org.mivaro.fragment;

import org.codehaus.jackson.JsonNode;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;

class UploadTemporaryProfileImageFragment$1 implements CallbackAsyncTask.OnTaskCompleteListener {
    final UploadTemporaryProfileImageFragment fragment;

    UploadTemporaryProfileImageFragment$1(final UploadTemporaryProfileImageFragment this$0) {
        fragment = this$0;
    }

    @Override
    public final void onTaskComplete(Object result) {
        JsonNode temporaryProfileImageTokenData = (JsonNode)result;
        fragment.updateProfile(BaseApplication.getCurrentAccount(), BaseApplication.getCurrentAccount().getMember(),
                temporaryProfileImageTokenData.get(0).path("filebin_id").asText(), null, null, null, null,
                null, new UploadTemporaryProfileImageFragment$3(fragment), new UploadTemporaryProfileImageFragment$4(fragment));
    }
}
