/*
 * Gives photo-adding fragments a two-step upload chain and a profile update, each run as a
 * cancellable background task held in a field. createFilebin first creates a filebin for a target
 * and stores its id in filebinReference. It then posts the bitmap into that filebin and hands the
 * post response to the caller's listener, and getFilebinReference exposes the stored id
 * afterwards. updateProfile runs separately and passes the updated Person on. Each starter cancels
 * any task already in its field before replacing it, and onStop cancels all three; failures and
 * cancels switch processing off through onProcessingChanged, and failures also log and show a
 * toast.
 */
package org.mivaro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.BasePhotoActivity;
import org.mivaro.content.Account;
import org.mivaro.content.Person;
import org.mivaro.content.Tag;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.CreateFilebinTask;
import org.mivaro.task.PostToFilebinTask;
import org.mivaro.task.Target;
import org.mivaro.task.UpdateProfileTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

/**
 * Base of all fragments that can add a profile photo.
 *
 */
public abstract class BasePhotoFragment extends Fragment implements BasePhotoActivity.PhotoListener {

    /**
     * Tag passed to the logger when any of the three tasks reports an exception.
     */
    static final String logTag = BasePhotoFragment.class.getSimpleName();

    /**
     * Each field holds the task of that kind that was last started, or null; the error and cancel
     * handlers reset it to null, and starting a new one cancels the old one first.
     */
    UpdateProfileTask updateProfileTask;
    CreateFilebinTask createFilebinTask;
    PostToFilebinTask postToFilebinTask;

    /**
     * Id of the filebin from the most recent successful create step; it is set before the upload
     * starts, so it is already filled when the upload listener runs.
     */
    String filebinReference;

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling with interrupt and then dropping the reference means a later start builds a
        // fresh task instead of touching a cancelled one.
        if (updateProfileTask != null) {
            updateProfileTask.cancel(true);
            updateProfileTask = null;
        }
        if (createFilebinTask != null) {
            createFilebinTask.cancel(true);
            createFilebinTask = null;
        }
        if (postToFilebinTask != null) {
            postToFilebinTask.cancel(true);
            postToFilebinTask = null;
        }
    }
    
    /**
     * Creates a filebin for the target, then uploads the bitmap into it.
     */
    protected final void createFilebin(
    		Target target, 
    		final Bitmap bitmap,
    		final CallbackAsyncTask.OnTaskCompleteListener<JsonNode> listener, 
    		final CallbackAsyncTask.OnErrorListener<JsonNode> errorListener) {
    	// Only one create step is kept: an earlier one that is still held is cancelled before this
    	// one replaces it.
    	if (createFilebinTask != null) {
    		createFilebinTask.cancel(true);
    	}
        createFilebinTask = new CreateFilebinTask(BaseApplication.getCurrentAccount(), target);
        createFilebinTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<JsonNode>() {
            @Override
            public void onTaskComplete(JsonNode response) {
            	createFilebinTask = null;
            	// path() returns a node even when the response has no id field, so this line does
            	// not throw on a missing id; asText turns the value into the reference string.
            	filebinReference = response.path("id").asText();
            	if (postToFilebinTask != null) {
                    postToFilebinTask.cancel(true);
                }
                
                postToFilebinTask = new PostToFilebinTask(BaseApplication.getCurrentAccount(), filebinReference, bitmap);
                postToFilebinTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<JsonNode>() {
                    @Override
                    public void onTaskComplete(JsonNode response) {
                    	// A null or empty response counts as a failed upload: processing is turned
                    	// off, a toast is shown and the caller's listener is not called. For a
                    	// non-empty response processing is left on and the response goes to the
                    	// listener.
                    	if (response == null || response.size() == 0) {
                    		onProcessingChanged(false);
                            Toast.makeText(BaseApplication.getAppContext(), R.string.problem_uploading_file, Toast.LENGTH_SHORT).show();
                    	} else {
                    		listener.onTaskComplete(response);
                    	}
                    }
                });
                postToFilebinTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener<JsonNode>() {
                    @Override
                    public void onError(JsonNode object, Exception e) {
                    	postToFilebinTask = null;
                    	onProcessingChanged(false);
                    	Logger.getInstance().logException(logTag, "", e);
                        Toast.makeText(BaseApplication.getAppContext(), R.string.problem_uploading_file, Toast.LENGTH_SHORT).show();
                        // After the local cleanup, the caller's error listener still receives the
                        // failed object and the exception.
                        errorListener.onError(object, e);
                    }
                });
                postToFilebinTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        postToFilebinTask = null;
                        onProcessingChanged(false);
                    }
                });
                postToFilebinTask.execute();
                
                // Processing is marked on again right after the upload starts, because the create
                // step has just finished.
                onProcessingChanged(true);
            }
        });
        // If the create step fails, the upload is never started; the field is cleared, processing
        // stops, and the error is logged, shown and forwarded.
        createFilebinTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener<JsonNode>() {
            @Override
            public void onError(JsonNode object, Exception e) {
            	createFilebinTask = null;
                onProcessingChanged(false);
                Logger.getInstance().logException(logTag, "", e);
                Toast.makeText(BaseApplication.getAppContext(), R.string.problem_uploading_file, Toast.LENGTH_SHORT).show();
                errorListener.onError(object, e);
            }
        });
        createFilebinTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
            	createFilebinTask = null;
                onProcessingChanged(false);
            }
        });
        // Starts the chain; the upload is built inside the create step's completion handler, so
        // the two steps run in that order.
        createFilebinTask.execute();
        
        // Processing goes on as soon as the create step is running.
        onProcessingChanged(true);
    }

    protected final void updateProfile(
            Account account, 
            Person person, 
            String profilePhotoUrl, 
            String coverPhotoUrl,
            List<Tag> tagsToAdd, 
            List<Tag> tagsToRemove, 
            List<Tag> extraTagsToAdd, 
            List<Tag> extraTagsToRemove, 
            final CallbackAsyncTask.OnTaskCompleteListener<Person> listener, 
            final CallbackAsyncTask.OnErrorListener<Person> errorListener) {
        // Replaces any profile update that is still held.
        if (updateProfileTask != null) {
            updateProfileTask.cancel(true);
        }

        updateProfileTask = new UpdateProfileTask(
                account, person, profilePhotoUrl, coverPhotoUrl, tagsToAdd, tagsToRemove, extraTagsToAdd, extraTagsToRemove);
        // On success the field is cleared and the Person from the task goes straight to the
        // caller; processing is not switched off here.
        updateProfileTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<Person>() {
            @Override
            public void onTaskComplete(Person person) {
                updateProfileTask = null;
                listener.onTaskComplete(person);
            }
        });
        updateProfileTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener<Person>() {
            @Override
            public void onError(Person person, Exception ex) {
                updateProfileTask = null;
                onProcessingChanged(false);
                Logger.getInstance().logException(logTag, "", ex);
                Toast.makeText(BaseApplication.getAppContext(), R.string.problem_updating_profile, Toast.LENGTH_SHORT).show();
                errorListener.onError(person, ex);
            }
        });
        updateProfileTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                updateProfileTask = null;
                onProcessingChanged(false);
            }
        });
        updateProfileTask.execute();

        onProcessingChanged(true);
    }

    /**
     * Returns null until a create step has completed, and afterwards the id from the most recent
     * one.
     */
    protected String getFilebinReference() {
        return filebinReference;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers with the host only if it is a BasePhotoActivity, so other hosts never deliver
        // photo events to this fragment.
        if (activity instanceof BasePhotoActivity) {
            ((BasePhotoActivity) activity).addPhotoListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors onAttach by taking this fragment out of the host's listener list, so a detached
        // fragment stops receiving photo events.
        if (getActivity() instanceof BasePhotoActivity) {
            ((BasePhotoActivity) getActivity()).photoListeners.remove(this);
        }
    }
}
