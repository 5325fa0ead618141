/*
 * Base for background tasks that record how their work ended in fields during doInBackground and
 * then, in onPostExecute on the UI thread, notify at most one listener chosen by a fixed priority:
 * unauthorized, forbidden, error, then completion. The two access listeners are static and so
 * shared by every task instance. Cancel, error and completion listeners belong to one task and
 * must be set before it runs. Subclasses report outcomes through handleForbidden,
 * setResultAndError or the unauthorized flag before doInBackground returns, because onPostExecute
 * reads that state only afterwards.
 */
package org.mivaro.task;

import android.os.AsyncTask;

public abstract class CallbackAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Static, so one registration serves every task, and setting a new listener replaces the old
     * one for all of them.
     */
    private static OnForbiddenAccessListener forbiddenAccessListener;
    private static OnUnauthorizedAccessListener unauthorizedAccessListener;

    public static void setOnForbiddenAccessListener(OnForbiddenAccessListener l) {
        CallbackAsyncTask.forbiddenAccessListener = l;
    }

    public static void setOnUnauthorizedAccessListener(OnUnauthorizedAccessListener l) {
        CallbackAsyncTask.unauthorizedAccessListener = l;
    }

    private OnCancelListener cancelListener;
    private OnErrorListener<Result> errorListener;
    private OnProgressUpdateListener<Progress> progressUpdateListener;
    private OnTaskCompleteListener<Result> taskCompleteListener;

    /**
     * Outcome state is written on the worker thread and read in onPostExecute; result here is the
     * value passed to setResultAndError, not the one doInBackground returns.
     */
    private Exception exception;
    private boolean forbidden;
    private Result result;
    /**
     * Package-private so that subclasses in this package can set it directly when they catch an
     * unauthorized failure.
     */
    boolean unauthorized;

    void handleForbidden(Exception e) {
        forbidden = true;
        this.exception = e;
    }

    final void setResultAndError(Result r, Exception e) {
        this.result = r;
        this.exception = e;
    }

    @Override
    protected void onCancelled() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * A branch fires only when its listener is set, so an unmatched flag falls through. For
     * example, an unauthorized task with no unauthorized listener, no forbidden flag and no
     * recorded error reaches onTaskComplete with the null that subclasses return on failure.
     */
    @Override
    protected void onPostExecute(Result result) {
        if (isCancelled()) {
            return;
        }
        if (unauthorizedAccessListener != null && unauthorized) {
            unauthorizedAccessListener.onUnauthorizedAccess();
        } else if (forbiddenAccessListener != null && forbidden) {
            forbiddenAccessListener.onForbiddenAccess(exception);
        } else if (errorListener != null && (this.result != null || exception != null)) {
            errorListener.onError(this.result, this.exception);
        } else if (taskCompleteListener != null) {
            taskCompleteListener.onTaskComplete(result);
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        // progress updates are not forwarded to any listener
        if (isCancelled()) {
            return;
        }
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnErrorListener(OnErrorListener<Result> errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener<Progress> progressUpdateListener) {
        this.progressUpdateListener = progressUpdateListener;
    }

    public void setOnTaskCompletableListener(OnTaskCompleteListener<Result> listener) {
        this.taskCompleteListener = listener;
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnErrorListener<Result> {
        void onError(Result result, Exception e);
    }

    public interface OnForbiddenAccessListener {
        void onForbiddenAccess(Exception exception);
    }

    public interface OnUnauthorizedAccessListener {
        void onUnauthorizedAccess();
    }

    public interface OnProgressUpdateListener<Progress> {
    }

    public interface OnTaskCompleteListener<Result> {
        void onTaskComplete(Result result);
    }
}
