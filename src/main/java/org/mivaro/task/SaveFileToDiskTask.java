/*
 * Writes a bitmap to storage as a profile image named after a person's id, using IO.saveBitmap
 * with the caller's context. The task result is whether the save succeeded; a failed save also
 * records an IOException.
 */
package org.mivaro.task;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.mivaro.content.Person;
import org.mivaro.utils.IO;

public class SaveFileToDiskTask extends CallbackAsyncTask {
    private final WeakReference<Context> contextRef;
    private final Bitmap bitmap;
    final int personId;

    public SaveFileToDiskTask(Context context, Bitmap bitmap, Person person) {
        super();

        // weak reference to the caller's context
        this.contextRef = new WeakReference<>(context);

        this.bitmap = bitmap;

        // set ID
        if (person != null) {
            // A null person gives id 0, so the file becomes "profile_0.bmp".
            this.personId = person.getId();
        } else {
            this.personId = 0;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean success = false;
        // If the context has been collected, nothing is written and false is returned with no
        // error recorded.
        if (contextRef.get() != null) {
            // For person id 31 the name is "profile_31.bmp".
            success = IO.saveBitmap(contextRef.get(), String.format("%s_%s.bmp", "profile", personId), bitmap);
            if (!success) {
                setResultAndError(null, new IOException("Unable to save file"));
            }
        }
        return success;
    }
}
