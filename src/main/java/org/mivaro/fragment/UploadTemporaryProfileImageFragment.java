/*
 * Fragment that uploads a locally saved profile photo and then leaves for the main feed.
 * onCreateView reads profile_<id>.bmp for the current member and, if a bitmap comes back, calls
 * createFilebin. UploadTemporaryProfileImageFragment$1 then updates the profile with the returned
 * filebin id, and the success and error listeners all end in returnToMainFeed. The host must
 * implement the TemporaryProfileImageActivity interface; onAttach enforces this, and the casts
 * here rely on it.
 */
package org.mivaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.content.Person;
import org.mivaro.task.Target;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.IO;
import org.mivaro.utils.Logger;

public class UploadTemporaryProfileImageFragment extends BasePhotoFragment {
    public static final String TAG = UploadTemporaryProfileImageFragment.class.getSimpleName();

    private Bitmap profileBitmap;

    /**
     * Hides the progress indicator, then asks the host to start MainFeedActivity; if the fragment
     * is already detached, nothing is launched.
     */
    final void returnToMainFeed() {
        this.onProcessingChanged(false);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainFeedActivity.class);
        ((UploadTemporaryProfileImageFragment$TemporaryProfileImageActivity) activity).startIntent(intent);
    }

    @Override
    public final void onProcessingChanged(boolean isProcessing) {
        UploadTemporaryProfileImageFragment$TemporaryProfileImageActivity activity;
        if ((activity = (UploadTemporaryProfileImageFragment$TemporaryProfileImageActivity)this.getActivity()) != null) {
            activity.setProgressVisible(isProcessing);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure this class is attached to the correct activity
        if(!(activity instanceof UploadTemporaryProfileImageFragment$TemporaryProfileImageActivity)) {
            // Checked at attach time, so the casts in returnToMainFeed and onProcessingChanged
            // find the interface later.
            throw new UnsupportedOperationException("Activity must implement TemporaryPtofileImageActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set up the view
        View rootView = inflater.inflate(R.layout.fragment_upload_photo, container, false);

        // Try to get the photo
        Person currentPerson = BaseApplication.getCurrentAccount().getMember();
        try {
            profileBitmap = IO.readBitmap(getActivity(), String.format("%s_%s.bmp", "profile", currentPerson.getId()));
            // A null bitmap skips the upload and goes straight to the main feed.
            if (profileBitmap != null) {
                // Upload the profile photo, and assign it to the current member profile
                createFilebin(Target.PROFILE_PHOTO, profileBitmap,
                        new UploadTemporaryProfileImageFragment$1(this),
                        new UploadTemporaryProfileImageFragment$2(this));
            } else {
                returnToMainFeed();
            }
        } catch (IOException e) {
            // A read failure is logged and the fragment moves on without uploading.
            Logger.getInstance().logException(TAG, "Unable to read profile photo", e);
            returnToMainFeed();
        }
        // The view is returned even when returnToMainFeed has already been called during creation.
        return rootView;
    }

    @Override
    public final void onPhotoReady(Bitmap bitmap, int resultCode) {
    }
}
