/*
 * Fetches the customer's cards URL response from CustomerApi and passes it to the callback.
 * Arguments are ignored.
 */
package app.tasks;

import app.api.CustomerApi;

import sg.com.brabera.wos.rests.v2.data.response.customer.GetMyCardsURLResponse;

public class FetchCardsUrlTask extends CallbackTask<Void, Void, GetMyCardsURLResponse> {
    public FetchCardsUrlTask(ProgressDialogTask<GetMyCardsURLResponse> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected GetMyCardsURLResponse runTask(Void... voids) throws Exception {
        return CustomerApi.getMyCardsUrl();
    }
}
