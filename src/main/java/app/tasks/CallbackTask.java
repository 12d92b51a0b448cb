/*
 * Base for the app's background tasks. It runs runTask on the AsyncTask worker thread and keeps
 * any exception instead of letting it escape, then reports the exception and result to a
 * ProgressDialogTask. The callback shows progress in onPreExecute. It gets onComplete from
 * onPostExecute or onCancelled, with a CancellationException when the task was cancelled.
 * attachCallback swaps in a new callback at any point and replays the outcome if the task is
 * already done. Tasks built with a null callback still keep their exception, and getException()
 * exposes it.
 */
package app.tasks;

import android.os.AsyncTask;

import java.util.concurrent.CancellationException;

import sg.com.brabera.mcdonalds.util.DebugLogger;

public abstract class CallbackTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private ProgressDialogTask<Result> callback;
    private Exception exception;
    /**
     * Kept after onPostExecute so that a callback attached later still receives the result.
     */
    private Result result;

    public CallbackTask(ProgressDialogTask<Result> result) {
        this.callback = result;
    }

    public Exception getException() {
        return this.exception;
    }

    public ProgressDialogTask<Result> getCallback() {
        return this.callback;
    }

    public boolean isCallbackMissing() {
        return this.callback == null;
    }

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        long l = System.currentTimeMillis();
        try {
            // On failure the result stays null and the exception is stored. The callback therefore
            // gets a null result together with a non-null exception.
            result = this.runTask(params);
        }
        catch (Exception exception) {
            DebugLogger.error(this.getClass(), "Error occured " + exception.getMessage(), exception);
            this.exception = exception;
        }
        DebugLogger.debug(this.getClass(), "Task " + this.getClass().getSimpleName() + " finished in " + (System.currentTimeMillis() - l) + "ms");
        return result;
    }

    public void attachCallback(ProgressDialogTask<Result> progressDialogTask) {
        this.callback = progressDialogTask;
        // A pending or running task only shows the new callback's progress. onPostExecute will
        // report to it later, because callback has been replaced.
        if (this.getStatus() != AsyncTask.Status.FINISHED) {
            progressDialogTask.showProgress();
        } else if (!this.isCancelled()) {
            progressDialogTask.onComplete(this.exception, this.result);
        } else {
            progressDialogTask.onComplete(new CancellationException(), null);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Stored before the callback runs so that a later attachCallback replays the same value.
        this.result = result;
        if (this.callback != null) {
            if (!this.isCancelled()) {
                this.callback.onComplete(this.exception, this.result);
            } else {
                this.callback.onComplete(new CancellationException(), null);
            }
        }
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        // Reached when cancel() wins. The callback gets a CancellationException and a null result,
        // whatever runTask returned.
        if (this.callback != null) {
            this.callback.onComplete(new CancellationException(), null);
        }
    }

    @Override
    protected void onPreExecute() {
        if (this.callback != null) {
            this.callback.showProgress();
        }
    }

    /**
     * The task's body. Tasks override it under this name or under its other name, work.
     */
    protected Result runTask(Params ... params) throws Exception {
        return this.work(params);
    }

    /**
     * Fallback body. It throws UnsupportedOperationException, which doInBackground catches and
     * passes to the callback as an error.
     */
    protected Result work(Params ... params) throws Exception {
        throw new UnsupportedOperationException(this.getClass().getName() + " has no body");
    }
}
