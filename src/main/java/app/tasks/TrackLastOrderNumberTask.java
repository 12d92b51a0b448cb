/*
 * Fetches the last order number to track from CartOrderManager. Execute arguments are ignored.
 */
package app.tasks;

import address.format.CartOrderManager;

import sg.com.brabera.wos.rests.v2.data.response.order.TrackLastOrderNumberResponse;

public class TrackLastOrderNumberTask extends CallbackTask<String, Void, TrackLastOrderNumberResponse> {
    public TrackLastOrderNumberTask(ProgressDialogTask<TrackLastOrderNumberResponse> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected TrackLastOrderNumberResponse runTask(String... strings) throws Exception {
        return CartOrderManager.getInstance().getTrackLastOrderNumber();
    }
}
