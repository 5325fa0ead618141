/*
 * Base for screens that get a photo from the camera or the gallery, decode it in the background
 * with ProcessPhotoTask and hand the result to registered PhotoListeners. showTakePhotoFragment
 * shows the in-app camera fragment when a camera exists and otherwise falls back, like
 * startProfilePhotoPicker, to startPhotoPicker. startPhotoPicker opens a chooser under request
 * code 1 and keeps the camera output file in photoUri. onActivityResult works out whether the
 * camera answered and starts the task, whose callbacks store savedBitmap and notify listeners with
 * type 1 for a square-cropped photo or 0 otherwise. isProfilePhoto, set by the entry method used,
 * picks that type, and onStop cancels a running task.
 */
package org.mivaro.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.table.pillarbiblefellowship.R;
import org.mivaro.fragment.TakePhotoFragment;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.ProcessPhotoTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.CameraUtils;
import org.mivaro.utils.ImageUtils;
import org.mivaro.utils.Logger;

public abstract class BasePhotoActivity extends BaseActivity {
    public static final String TAG = BasePhotoActivity.class.getSimpleName();

    /**
     * Listeners are added through addPhotoListener and never removed here; null entries are
     * skipped when notifying.
     */
    public ArrayList<PhotoListener> photoListeners = new ArrayList<PhotoListener>();

    //    stores photo
    Bitmap savedBitmap;
    // used for photo asynctask
    ProcessPhotoTask photoTask;
    //    stores the output uri handed to the camera capture intent
    private Uri photoUri;
    /**
     * Chooses the handling in the task callback: true crops to a square and reports type 1, false
     * keeps the bitmap as decoded and reports 0.
     */
    boolean isProfilePhoto = false;
    /**
     * Refreshed on every onResume from CameraUtils.getCameraId(), so it is false before the first
     * resume.
     */
    private boolean cameraAvailable = false;

    // interface to allow other classes to communicate with this activity
    public interface PhotoListener {
        /**
         * Called with true once processing starts and with false when the task completes, fails or
         * is cancelled.
         */
        void onProcessingChanged(boolean processing);
        /**
         * buttonID carries the type passed to notifyPhotoUpdated: 1 for a cropped photo, 0 for an
         * uncropped one.
         */
        void onPhotoReady(Bitmap photo, int buttonID);
    }

    /**
     * Start TakePhoto Fragment. Will take photo from camera as profile photo,
     * or fall back to the photo picker when no camera is available
     */
    public final void showTakePhotoFragment(String headerText, boolean showSkip) {
        // Hides the soft keyboard first so it does not cover the camera fragment.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // Set before either branch, so even the picker fallback yields a square-cropped photo
        // reported as type 1.
        this.isProfilePhoto = true;
        if (cameraAvailable) {
            TakePhotoFragment takePhotoFragment = new TakePhotoFragment();
            Bundle args = new Bundle();
            args.putInt("CAMERA_ID", CameraUtils.getCameraId());
            args.putBoolean("SHOW_TARGET", true);
            args.putBoolean("SHOW_BUTTON", true);
            args.putBoolean("SHOW_SKIP", showSkip);

            // A null or empty header is left out of the arguments entirely.
            if ((headerText != null) && (headerText.length() > 0)) {
                args.putString("HEADER_TEXT", headerText);
            }
            takePhotoFragment.setArguments(args);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            // Replaces whatever is in container and goes on the back stack, so Back returns to the
            // previous fragment; onActivityResult also pops it when a result arrives.
            transaction.replace(R.id.container, takePhotoFragment, TakePhotoFragment.TAG);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            startPhotoPicker(true);
        }
    }

    public final void addPhotoListener(PhotoListener photoListener) {
        photoListeners.add(photoListener);
    }

    /**
     * Notifies listeners that a new photo is ready
     */
    public final void notifyPhotoUpdated(int photoType) {
        // Every listener receives the same savedBitmap reference.
        for (PhotoListener listener : photoListeners) {
            if (null != listener) {
                listener.onPhotoReady(savedBitmap, photoType);
            }
        }
    }

    /**
     * Start intent to choose a photo
     */
    public final void startPhotoPicker(boolean includeCamera) {
        // The camera's output file is placed in the app's external Pictures directory and named
        // tableproject-<timestamp>.jpg from the current time.
        final File root = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        final String fileName = new SimpleDateFormat(
                "yyyymmddhhmmss").format(new Date());
        final File sdImageMainDirectory = new File(root, String.format("%s-%s.jpg", "tableproject", fileName));

        // Kept in a field because onActivityResult reads it back when the camera, not the gallery,
        // answered.
        photoUri = Uri.fromFile(sdImageMainDirectory);

        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_source));

        if (includeCamera) {
            // The camera intent is offered as an extra choice beside the gallery pick and writes
            // its image to photoUri.
            final Intent getCameraImage = new Intent("android.media.action.IMAGE_CAPTURE");

            getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            getCameraImage.putExtra("return-data", true);

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{getCameraImage});
        }

        // Request code 1 is the value onActivityResult checks; both must change together.
        startActivityForResult(chooserIntent, 1);
    }

    // inform any other listeners that a thread is running in the background to process the new photo
    public final void notifyProcessingChanged(boolean isProcessing) {
        for (PhotoListener listener : photoListeners) {
            if (null != listener) {
                listener.onProcessingChanged(isProcessing);
            }
        }
    }

    public boolean getIsProfilePhoto() {
        return isProfilePhoto;
    }

    public Bitmap getSavedBitmap() {
        return savedBitmap;
    }

    /**
     * Clears isProfilePhoto, so the picked image stays uncropped and is reported as type 0; the
     * chooser still offers the camera.
     */
    public final void startProfilePhotoPicker() {
        this.isProfilePhoto = false;
        startPhotoPicker(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1 is handled; cancelled picks and other requests do
        // nothing here.
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            // this is when it came from the camera for the profile pic

            if (null != getFragmentManager().findFragmentByTag(TakePhotoFragment.TAG)) {
                // Removes the in-app camera fragment if it is still showing before the picked
                // image is handled.
                getFragmentManager().popBackStack();
            }

            //check for camera icon on photo picker
            boolean isCamera;
            // A null result intent, or extras holding a Bitmap under "data", counts as the camera;
            // a gallery pick that returns a content Uri with no extras gives false here.
            if (data == null) {
                isCamera = true;
            } else {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    final Object photo = extras.get("data");
                    if (photo != null && photo instanceof Bitmap) {
                        isCamera = true;
                    } else {
                        isCamera = false;
                    }
                } else {
                    isCamera = false;
                }
            }

            //check for photo action
            if (!isCamera) {
                // Second check: a result whose action is ACTION_IMAGE_CAPTURE also counts as the
                // camera, while a null action keeps false.
                if (data != null) {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
            }

            Uri imageUri;
            // A camera result is read from the file promised through photoUri, not from any
            // thumbnail in the extras; a gallery result uses the Uri in data.
            if (isCamera) {
                // this is when it came from the camera
                imageUri = photoUri;
            } else {
                if (null == data) {
                    imageUri = null;
                } else {
                    imageUri = data.getData();
                }
            }

            if (null != imageUri) {
                // Only one task runs at a time: a task still processing an earlier pick is
                // cancelled before the new one replaces it.
                if (photoTask != null) {
                    photoTask.cancel(true);
                }

                photoTask = new ProcessPhotoTask(imageUri, isCamera);

                photoTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        Bitmap bitmap = (Bitmap) result;

                        // Each callback clears photoTask and reports processing false, pairing the
                        // true sent after execute.
                        photoTask = null;

                        notifyProcessingChanged(false);

                        if (bitmap != null) {
                            // isProfilePhoto is read when the task finishes, not when it started,
                            // so an entry call made in between changes how this result is handled.
                            if (isProfilePhoto) {
                                final Bitmap croppedBitmap = ImageUtils.cropToSquare(bitmap);
                                savedBitmap = croppedBitmap;
                                notifyPhotoUpdated(1);
                            } else {
                                savedBitmap = bitmap;
                                notifyPhotoUpdated(0);
                            }
                        } else {
                            Logger.getInstance().debug(TAG, "Null bitmap");
                            Toast.makeText(BaseApplication.getAppContext(), R.string.image_retrieval_problem, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                photoTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                    @Override
                    public void onError(Object result, Exception exception) {
                        photoTask = null;

                        notifyProcessingChanged(false);

                        Logger.getInstance().logException(TAG, "", exception);

                        Toast.makeText(BaseApplication.getAppContext(),
                                R.string.image_retrieval_problem, Toast.LENGTH_SHORT).show();
                    }
                });
                photoTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        photoTask = null;

                        notifyProcessingChanged(false);
                    }
                });

                // this line of code is where the processing is kicked off
                photoTask.execute();

                // Listeners hear true only after the task has been started.
                notifyProcessingChanged(true);
            } else {
                // Reached when neither photoUri nor the returned data yields a Uri, for example a
                // gallery result with no data.
                Logger.getInstance().debug(TAG, "Null URI");
                Toast.makeText(BaseApplication.getAppContext(),
                        R.string.image_retrieval_problem, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final int cameraId = CameraUtils.getCameraId();

        // -1 from CameraUtils.getCameraId() means no usable camera; the check runs on each resume,
        // so a change while paused is picked up.
        if (cameraId == -1) {
            cameraAvailable = Boolean.FALSE;
        } else {
            cameraAvailable = Boolean.TRUE;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // A running task is cancelled and dropped when the activity stops; a later result starts a
        // fresh task in onActivityResult.
        if (null != photoTask) {
            photoTask.cancel(true);
            photoTask = null;
        }
    }

    /**
     * Replaces the photo without notifying any listener.
     */
    public void setSavedBitmap(Bitmap savedBitmap) {
        this.savedBitmap = savedBitmap;
    }
}
