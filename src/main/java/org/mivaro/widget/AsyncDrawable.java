package org.mivaro.widget;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.lang.ref.WeakReference;

import org.mivaro.utils.ImageLoader;

/***
 * Custom implementation of LayerDrawable used to hold reference to
 * an ImageLoader.BitmapWorkerTask running in the background.
 */
public class AsyncDrawable extends LayerDrawable {
    /**
     * The reference is weak, so this drawable does not keep a finished or discarded task alive.
     * getBitmapWorkerTask then returns null.
     */
    private final WeakReference<ImageLoader.BitmapWorkerTask> taskRef;

    /**
     * Constructor takes a basic drawable and the task itself.
     */
    public AsyncDrawable(Drawable convertedDrawable,
                         ImageLoader.BitmapWorkerTask task) {
        super(new Drawable[]{convertedDrawable});
        this.taskRef = new WeakReference<>(task);
    }

    /**
     * Constructor takes only the task itself. The base image for this drawable
     * defaults to a transparent color while the image in its associated
     * ImageView is not yet loaded.
     */
    public AsyncDrawable(ImageLoader.BitmapWorkerTask task) {
        // ColorDrawable(0) is fully transparent, so the ImageView shows nothing until the bitmap
        // arrives.
        super(new Drawable[]{new ColorDrawable(0)});
        this.taskRef = new WeakReference<>(task);
    }

    /**
     * Returns the task from the task reference.
     */
    public ImageLoader.BitmapWorkerTask getBitmapWorkerTask() {
        return taskRef.get();
    }
}
