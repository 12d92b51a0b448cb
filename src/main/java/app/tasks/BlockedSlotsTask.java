/*
 * Fetches the store's blocked slots for an optional address and stores them in AppData. It is
 * built without a callback, so callers read failures through getException().
 */
package app.tasks;

import app.api.StoreApi;
import app.config.AppData;

import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.response.store.GetBlockedSlotsResponse;

public class BlockedSlotsTask extends CallbackTask<BlockedSlotsTask.AddressParams, Void, Void> {
    private GetBlockedSlotsResponse blockedSlotsResponse;
    /**
     * Passed to StoreApi to choose blocked slots for advance orders rather than immediate ones.
     */
    private boolean forAdvanceOrder;

    public static class AddressParams {
        private AddressInfo address;
    }

    public BlockedSlotsTask(boolean advOrder) {
        super(null);
        forAdvanceOrder = advOrder;
    }

    @Override
    protected Void runTask(AddressParams... addressParams) throws Exception {
        try {
            AddressInfo selectedAddress = null;
            // A null array, an empty array or a null first element all query with a null address.
            if (addressParams != null && addressParams.length != 0 && addressParams[0] != null) {
                selectedAddress = addressParams[0].address;
            }
            AppData appData = AppData.getInstance();
            blockedSlotsResponse = StoreApi.getBlockedSlots(selectedAddress, forAdvanceOrder);
            appData.setBlockedSlots(blockedSlotsResponse.getBlockedSlots());
            return null;
        } catch (Exception exception) {
            // The exception is rethrown unchanged, so doInBackground records it as the task's
            // exception.
            throw exception;
        }

    }
}
