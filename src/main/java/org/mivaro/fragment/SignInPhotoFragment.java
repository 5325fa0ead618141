/*
 * Handles the profile-photo step of sign-in: a photo arriving through onPhotoReady is uploaded as
 * a profile-photo filebin, the returned filebin id is set on the current account's profile, and
 * the app then moves to the main feed. Success or failure at either step ends in
 * finishAndGoToFeed, which hides the progress view before navigating. A null photo goes straight
 * to the feed without that progress reset. onProcessingChanged forwards to the host
 * SignInActivity's progress view, and onCreateView asks the activity for the take-photo screen
 * only when no image has been chosen yet.
 */
package org.mivaro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.codehaus.jackson.JsonNode;
import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.SignInActivity;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.Target;
import org.mivaro.utils.BaseApplication;

public class SignInPhotoFragment extends BasePhotoFragment {

    public static final String className = SignInPhotoFragment.class.getSimpleName();

    /**
     * Kept for the life of this instance, so a recreated view after a photo arrived does not
     * prompt for one again.
     */
    private Bitmap profileBitmap;

    @Override
    public final void onPhotoReady(Bitmap bitmap, int requestCode) {
        if (bitmap != null) {
            this.profileBitmap = bitmap;
            if (this.profileBitmap != null) {
                // The success callback receives the parsed JSON response of the upload.
                createFilebin(Target.PROFILE_PHOTO, profileBitmap,
                        new CallbackAsyncTask.OnTaskCompleteListener() {
                    @Override
                    public final void onTaskComplete(Object response) {
                        JsonNode json = (JsonNode) response;

                        // Reads filebin_id from the first element of the response array and passes
                        // it with the current account and its member; the five remaining
                        // parameters are null.
                        updateProfile(BaseApplication.getCurrentAccount(),
                                      BaseApplication.getCurrentAccount().getMember(),
                                      json.get(0).path("filebin_id").asText(),
                                      null, null, null, null, null,
                                new CallbackAsyncTask.OnTaskCompleteListener() {
                                    @Override
                                    public final void onTaskComplete(Object responses) {
                                        // The feed opens whether the profile update succeeds or
                                        // fails.
                                        finishAndGoToFeed();
                                    }
                                },
                                new CallbackAsyncTask.OnErrorListener() {
                                    @Override
                                    public final void onError(Object response, Exception error) {
                                        finishAndGoToFeed();
                                    }
                                });
                    }
                }, new CallbackAsyncTask.OnErrorListener() {
                            @Override
                            public final void onError(Object response, Exception error) {
                                // A failed upload also goes to the feed, leaving the profile
                                // unchanged.
                                finishAndGoToFeed();
                            }
                        });
            } else {
                Toast.makeText(getActivity(), getString(R.string.unable_to_save),
                        Toast.LENGTH_SHORT).show();
                finishAndGoToFeed();
            }
        } else {
            // A null bitmap skips the upload and flips straight to the feed, without the progress
            // reset that finishAndGoToFeed does.
            Intent returnIntent = new Intent(getActivity(), MainFeedActivity.class);
            SignInActivity activity = (SignInActivity) getActivity();
            if (activity != null) {
                activity.flipToActivity(returnIntent);
            }
        }
    }

    public final void finishAndGoToFeed() {
        // Clears progress first, then navigates only if the fragment is still attached, since
        // getActivity returns null after detach.
        onProcessingChanged(false);

        SignInActivity activity = (SignInActivity) getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, MainFeedActivity.class);
            activity.flipToActivity(intent);
        }
    }

    @Override
    public final void onProcessingChanged(boolean isProcessing) {
        // The host must be a SignInActivity for this cast; when detached, the change is ignored.
        SignInActivity activity = (SignInActivity) getActivity();
        if (activity != null) {
            activity.setProgressVisible(isProcessing);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final SignInActivity activity = (SignInActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_sign_in_photo,
                                     container, false);

        // Prompts for a photo only when the activity has no image selected and this fragment holds
        // no bitmap.
        if (!activity.isImageSelected() && (profileBitmap == null)) {
            activity.showTakePhotoFragment(getString(R.string.real_community),
                    true);
        }

        return view;
    }
}
