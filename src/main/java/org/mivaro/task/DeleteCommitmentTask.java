/*
 * Cancels a set of serve sign-ups on one assignment in the background, sending one DELETE per
 * sign-up and expecting 200. Each URL is the location's base URL plus /serve/<assignment
 * id>/signup/<sign-up id>. The task always returns null, and outcomes are reported through
 * setResultAndError, the unauthorized flag or handleForbidden.
 */
package org.mivaro.task;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.mivaro.content.ServeSignUp;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class DeleteCommitmentTask extends CallbackAsyncTask {

    private ShareLocation location;
    private long assignmentId;
    private List<ServeSignUp> signUps;

    public DeleteCommitmentTask(ShareLocation location, long assignmentId, List<ServeSignUp> signUps) {
        super();
        this.location = location;
        this.assignmentId = assignmentId;
        // The sign-ups are copied into a new list, so later changes to the caller's list do not
        // affect the task. A null list makes addAll throw NullPointerException.
        this.signUps = new LinkedList<ServeSignUp>();
        this.signUps.addAll(signUps);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return deleteSignUps();
    }

    private Void deleteSignUps() {

        try {
    
            // The try wraps the whole loop, so the first failure stops it and later sign-ups are
            // not attempted. Deletions made before the failure stand.
            for (ServeSignUp signUp : this.signUps) {
                // Assignment 42 and sign-up 7 append /serve/42/signup/7 to the location URL.
                String urlPath = BaseApplication.getLocationUrl(this.location)
                        + String.format("/serve/%s/signup", this.assignmentId)
                        + "/" + signUp.getId();
            
                BaseApplication.getServer().deleteResource(urlPath, 200, null, true);
            }
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }
        return null;
    }
}
