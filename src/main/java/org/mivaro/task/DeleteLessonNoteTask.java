/*
 * Deletes one note from a lesson in the background by sending DELETE to the location's base URL
 * plus /lesson/<lesson id>/note/<note id>, expecting 200; lesson 5 and note 9 give
 * /lesson/5/note/9. The task always returns null. I/O errors go to setResultAndError, an
 * unauthorized reply sets the inherited flag and a forbidden one goes to handleForbidden.
 */
package org.mivaro.task;

import java.io.IOException;

import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class DeleteLessonNoteTask extends CallbackAsyncTask {

    private ShareLocation location;
    private long lessonId;
    private long noteId;

    public DeleteLessonNoteTask(ShareLocation location, long lessonId, long noteId) {
        super();
        this.location = location;
        this.lessonId = lessonId;
        this.noteId = noteId;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return deleteNote();
    }

    private Void deleteNote() {
        try {
            String urlPath = BaseApplication.getLocationUrl(location)
                    + String.format("/lesson/%s/note", this.lessonId)
                    + "/" + this.noteId;

            BaseApplication.getServer().deleteResource(urlPath, 200, null, true);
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
