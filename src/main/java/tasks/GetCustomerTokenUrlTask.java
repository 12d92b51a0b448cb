/*
 * Adds no behaviour of its own. The constructor passes all six arguments unchanged to
 * CyberSourceTokenTask, and the progress dialog task it accepts is typed to
 * GetCustomerTokenURLResponse.
 */
package tasks;

import app.tasks.CyberSourceTokenTask;
import app.tasks.ProgressDialogTask;

import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetCustomerTokenURLResponse;

/**
 * The same task as CyberSourceTokenTask, under the name the card edit screen uses.
 */
public class GetCustomerTokenUrlTask extends CyberSourceTokenTask {
    public GetCustomerTokenUrlTask(ProgressDialogTask<GetCustomerTokenURLResponse> progressDialogTask, CustomerInfo customer,
            AddressInfo address, int platformId, String customerToken, String tokenProfile) {
        super(progressDialogTask, customer, address, platformId, customerToken, tokenProfile);
    }
}
