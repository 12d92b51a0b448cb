/*
 * Queries CartOrderManager for available time slots from an item list, a date, a channel and a
 * count. It delivers the resulting string list to the callback. StoreQueryParams carries the four
 * inputs in one argument.
 */
package app.tasks;

import java.util.Calendar;
import java.util.List;

import address.format.CartOrderManager;

public class FetchStoreIdsTask extends CallbackTask<FetchStoreIdsTask.StoreQueryParams, Void, List<String>> {


    public static class StoreQueryParams {
        private Calendar date;
        private List<String> items;
        private Integer count;
        private String channel;

        /**
         * The constructor's argument order differs from the query's argument order: the query
         * takes items, date, channel, then count.
         */
        public StoreQueryParams(List<String> items, Calendar date, String channel, Integer count) {
            this.items = items;
            this.date = date;
            this.channel = channel;
            this.count = count;
        }
    }

    public FetchStoreIdsTask(ProgressDialogTask<List<String>> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected List<String> runTask(StoreQueryParams... storeQueryParams) throws Exception {
        // Only the first parameter object is used. With none, the result is null and no exception
        // is set.
        if (storeQueryParams.length > 0) {
            StoreQueryParams queryParams = storeQueryParams[0];
            return CartOrderManager.getInstance().getAvailableTimeSlots(queryParams.items, queryParams.date, queryParams.channel, queryParams.count);
        }
        return null;
    }
}
