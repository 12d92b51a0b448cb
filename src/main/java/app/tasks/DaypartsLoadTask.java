/*
 * Plain AsyncTask that reloads configuration, fetches additional dayparts and stores them in the
 * shared daypart store, then reports success or failure to the callback.
 */
package app.tasks;

import android.os.AsyncTask;

import app.api.MenuApi;
import app.config.DaypartStoreHolder;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.wos.rests.v2.data.response.menu.GetAdditionalDaypartsResponse;

public class DaypartsLoadTask extends AsyncTask<Void, Void, GetAdditionalDaypartsResponse> {

    private ProgressDialogTask<Boolean> callback;

    public DaypartsLoadTask(ProgressDialogTask<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    protected GetAdditionalDaypartsResponse doInBackground(Void... params) {
        // Every exception is caught and turned into a null result, which onPostExecute reports as
        // failure.
        try {
            ConfigManager.load2();
            GetAdditionalDaypartsResponse response = MenuApi.getAdditionalDayparts();
            if (response != null) {
                DaypartStoreHolder.getInstance().getDaypartStore().setDayparts(response.getAddtionalDayparts());
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(GetAdditionalDaypartsResponse getAdditionalDaypartsResponse) {
        super.onPostExecute(getAdditionalDaypartsResponse);
        // Success means only that a response arrived; the callback must be non-null, as it is
        // called without a check.
        boolean success = getAdditionalDaypartsResponse != null;
        callback.onResult(null, success);
    }
}
