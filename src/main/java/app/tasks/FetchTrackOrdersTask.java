/*
 * Fetches tracking information for an order through OrderApi and delivers the list to the
 * callback.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.List;

import app.api.OrderApi;

import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;

public class FetchTrackOrdersTask extends CallbackTask<String, Void, List<TrackOrderInfo>> {
    public FetchTrackOrdersTask(ProgressDialogTask<List<TrackOrderInfo>> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected List<TrackOrderInfo> runTask(String... strings) throws Exception {
        if (strings.length > 0) {
            return OrderApi.trackOrder(strings[0]);
        }
        // With no argument the result is an empty list rather than null, so callers can iterate it
        // directly.
        return new ArrayList<>();
    }
}
