/*
 * Background task that passes its first string argument as a path to ImageTarget.process.
 */
package app.tasks;

import app.api.ImageTarget;

public class StringTask extends CallbackTask<String, Void, Void> {

    public StringTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void work(String... params) throws Exception {
        // At least one argument is required; an empty array throws ArrayIndexOutOfBoundsException.
        String path = params[0];
        ImageTarget.process(path);
        return null;
    }
}
