/*
 * Exchanges card details for a token. The card fields are posted as a form to the gateway's token
 * endpoint and the JSON reply is parsed. A reply without a token becomes an ApiException that
 * carries the FAILURE result code.
 */
package app.tasks;

import java.util.HashMap;

import app.api.ApiException;
import app.http.ApiResponse;
import app.http.HttpMethod;
import app.http.RequestBuilder;
import app.payment.VeritransTokenResponse;

import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.JsonHelper;
import sg.com.brabera.mcdonalds.util.MarketUtils;

/**
 * Turns a card into a token at the payment gateway (the gateway's token call, setting
 * payment_gateway_url). A refused card ends in an ApiException.
 */
public class VeritransTokenTask extends CallbackTask<Void, Void, VeritransTokenResponse> {
    /**
     * Card details that runTask reads for its single request.
     */
    private final String cardNumber;
    private final String expiryMonth;
    private final String expiryYear;
    private final String cvn;

    public VeritransTokenTask(ProgressDialogTask<VeritransTokenResponse> progressDialogTask, String cardNumber,
            String expiryMonth, String expiryYear, String cvn, Object unused1, Object unused2) {
        super(progressDialogTask);
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvn = cvn;
    }

    @Override
    protected VeritransTokenResponse runTask(Void... voids) throws Exception {
        // The endpoint is the payment_gateway_url property with "token" appended directly, so the
        // property must end where the path continues, for example with a trailing slash.
        RequestBuilder request = new RequestBuilder(HttpMethod.POST,
                ConfigManager.getProperty("payment_gateway_url") + "token", new HashMap<String, String>());
        request.addFormField("card_number", cardNumber);
        request.addFormField("card_exp_month", expiryMonth);
        request.addFormField("card_exp_year", expiryYear);
        request.addFormField("card_cvv", cvn);
        ApiResponse response = request.execute();
        // The reply body comes from getMessage and is mapped onto VeritransTokenResponse.
        VeritransTokenResponse token = JsonHelper.fromJson(response.getMessage(), VeritransTokenResponse.class);
        // The HTTP status is not checked. A missing token is treated as a refusal and reported as
        // an exception, never as a null result.
        if (token.getToken() == null) {
            throw new ApiException(MarketUtils.ResultCode.FAILURE.getCode());
        }
        return token;
    }
}
