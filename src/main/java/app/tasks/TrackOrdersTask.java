/*
 * Fetches the tracked orders with OrderApi.getTrackOrders and hands the list back as the task's
 * result, which matches the callback's List<TrackOrderInfo> type.
 */
package app.tasks;

import java.util.List;

import app.api.OrderApi;
import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;

/**
 * Loads the logged-in customer's orders with their status.
 */
public class TrackOrdersTask extends CallbackTask<Void, Void, List<TrackOrderInfo>> {

    public TrackOrdersTask(ProgressDialogTask<List<TrackOrderInfo>> callback) {
        super(callback);
    }

    @Override
    protected List<TrackOrderInfo> runTask(Void... params) throws Exception {
        return OrderApi.getTrackOrders();
    }
}
