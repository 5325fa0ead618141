/*
 * Success listener for the profile update: it stores the returned person as the current member,
 * deletes the local profile photo file and goes to the main feed.
 */
package org.mivaro.fragment;

import org.mivaro.content.Person;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.IO;

class UploadTemporaryProfileImageFragment$3 implements CallbackAsyncTask.OnTaskCompleteListener {
    final UploadTemporaryProfileImageFragment fragment;

    UploadTemporaryProfileImageFragment$3(final UploadTemporaryProfileImageFragment this$0) {
        fragment = this$0;
    }

    @Override
    public final void onTaskComplete(Object result) {
        Person didReturned = (Person)result;
        BaseApplication.getCurrentAccount().setMember(didReturned);
        // The file name is built with the same format used when the photo is read, for example
        // profile_42.bmp for id 42, so the two must stay in step.
        IO.deleteFile(fragment.getActivity(), String.format("%s_%s.bmp", "profile", didReturned.getId()));
        fragment.returnToMainFeed();
    }
}
