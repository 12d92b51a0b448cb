/*
 * Background task that reads the current ImageTarget state and returns it as its result.
 */
package app.tasks;

import app.api.ImageTarget;

public class LoadConfigTask extends CallbackTask<Void, Void, ImageTarget.ImageTargetState> {

    public LoadConfigTask(ProgressDialogTask<ImageTarget.ImageTargetState> callback) {
        super(callback);
    }

    @Override
    protected ImageTarget.ImageTargetState work(Void... params) throws Exception {
        return ImageTarget.getState();
    }
}
