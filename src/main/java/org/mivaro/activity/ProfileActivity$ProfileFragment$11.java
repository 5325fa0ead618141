/*
 * Handles a failed interests request: it hides the interests wrapper in the captured view and logs
 * the exception under BasePhotoActivity's tag with an empty message, ignoring the partial result.
 */
package org.mivaro.activity;

import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.TagCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.utils.Logger;

/**
 * Interests could not be loaded: the section is hidden and the exception logged.
 */
final class ProfileActivity$ProfileFragment$11 implements CallbackAsyncTask.OnErrorListener<TagCollection> {
    final ProfileActivity$ProfileFragment fragment;
    final View view;

    ProfileActivity$ProfileFragment$11(ProfileActivity$ProfileFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onError(TagCollection tags, Exception exception) {
        // Hidden, not left as it was, so a section shown by an earlier load disappears after a
        // failure.
        view.findViewById(R.id.interests_wrapper).setVisibility(View.GONE);
        Logger.getInstance().logException(BasePhotoActivity.TAG, "", exception);
    }
}
