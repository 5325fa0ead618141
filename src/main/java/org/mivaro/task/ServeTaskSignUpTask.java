/*
 * Posts one task sign-up for each checked task of a serve and reports failures as a list. It works
 * on copies of the screen's task states and existing sign-ups. isSignedUp checks a task id against
 * those sign-ups, so a task already signed up for is skipped.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.mivaro.content.ServeSignUp;
import org.mivaro.content.SimpleShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

/**
 * Signs the current member up for each checked task of a serve (state 1 in taskStates) that has
 * no sign-up yet, one request per task. On failure the error result is the list of task ids
 * (as the taskStates keys) that were not committed.
 */
public class ServeTaskSignUpTask extends CallbackAsyncTask {

    private final SimpleShareLocation location;
    private final long serveId;
    private final HashMap<String, Integer> taskStates;
    private final List<ServeSignUp> signUps;

    public ServeTaskSignUpTask(SimpleShareLocation location, long serveId, HashMap<String, Integer> taskStates,
            List<ServeSignUp> signUps) {
        this.location = location;
        this.serveId = serveId;
        // Copied so changes the screen makes while the task runs do not affect it.
        this.taskStates = new HashMap<>(taskStates);
        this.signUps = new LinkedList<>(signUps);
    }

    private boolean isSignedUp(String taskId) {
        for (ServeSignUp signUp : signUps) {
            // Task ids are compared as strings because taskStates is keyed by String; task 42
            // matches the key "42".
            if (Long.toString(signUp.getTaskId()).equals(taskId)) {
                return true;
            }
        }
        return false;
    }

    private Void signUpForTasks() {
        List<String> failedTaskIds = new ArrayList<>();
        IOException error = null;
        String urlPath = BaseApplication.getLocationApiUrl(location) + String.format("/serve/%s/signup", serveId);

        for (Map.Entry<String, Integer> taskState : taskStates.entrySet()) {
            String taskId = taskState.getKey();
            // For example, with states {"5":1, "6":0, "7":1} and an existing sign-up for task 7,
            // only task 5 is posted.
            if (taskState.getValue() != 1 || isSignedUp(taskId)) {
                continue;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("serve_task_id", taskId);
            try {
                BaseApplication.getServer().getWithParams(urlPath, params, HttpURLConnection.HTTP_CREATED);
            } catch (IOException e) {
                // The other tasks are still tried.
                failedTaskIds.add(taskId);
                // Every failed id is collected, but only the last IOException is kept as the
                // reported error.
                error = e;
            } catch (UnauthorizedException e) {
                // A 401 or 403 stops the loop at once: tasks not yet tried are skipped and no
                // failed-id list is reported.
                unauthorized = true;
                return null;
            } catch (ForbiddenException e) {
                handleForbidden(e);
                return null;
            }
        }

        // If every request succeeded, no error is set; the result is null either way.
        if (error != null) {
            setResultAndError(failedTaskIds, error);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return signUpForTasks();
    }
}
