/*
 * Callback half of CallbackTask. It shows a progress dialog on the given Activity when a task
 * starts, and dismisses the dialog when the task completes. It then forwards the outcome to the
 * subclass's onResult. A dialog is only shown or dismissed while the activity exists and is not
 * finishing. When the dialog is cancellable, cancelling it cancels the linked task.
 */
package app.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import res.StringIds;

import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;

public abstract class ProgressDialogTask<Result> {
    private Activity activity;
    private ProgressDialog progressDialog;
    private boolean cancellable;
    private boolean indeterminate;
    private String title;
    private String message;
    private AsyncTask<?, ?, ?> task;
    private boolean showDialog;

    /**
     * Default setup: title and message come from string resources, and the dialog is shown,
     * non-cancellable and determinate. The activity must not be null here because getString is
     * called on it.
     */
    public ProgressDialogTask(Activity activity) {
        this.activity = activity;
        this.title = activity.getString(StringIds.progressTitle);
        this.message = activity.getString(StringIds.progressMessage);
        this.cancellable = false;
        this.indeterminate = false;
        this.showDialog = true;
    }

    public void onComplete(Exception exception, Result result) {
        // Dismissal errors are ignored so that onResult is always reached.
        if (!(this.progressDialog == null || this.activity == null || this.activity.isFinishing())) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        if (exception != null) {
            DebugLogger.error(ProgressDialogTask.class, "Error:", exception);
        }
        this.onResult(exception, result);
    }

    public void showProgress() {
        // Each call builds a new dialog with the current title, message and flags, so setMessage
        // only affects dialogs shown after it.
        if (this.showDialog && this.activity != null && !this.activity.isFinishing()) {
            this.progressDialog = DialogUtils.createProgressDialog(this.activity, this.title, this.message, this.cancellable, this.indeterminate);
            this.progressDialog.show();
            if (this.cancellable) {
                this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancels with interruption, but only while the task is unfinished.
                        // CallbackTask then reports a CancellationException.
                        if (ProgressDialogTask.this.task != null && ProgressDialogTask.this.task.getStatus() != AsyncTask.Status.FINISHED) {
                            ProgressDialogTask.this.task.cancel(true);
                        }
                    }
                });
            }
        }
    }

    protected Activity getActivity() {
        return this.activity;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    protected abstract void onResult(Throwable error, Result result);

    /**
     * Sets only activity and showDialog. Title and message stay null, and the dialog is neither
     * cancellable nor indeterminate.
     */
    public ProgressDialogTask(Activity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }
}
