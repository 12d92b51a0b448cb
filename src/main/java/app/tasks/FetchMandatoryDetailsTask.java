/*
 * Checks a customer's mandatory details through CustomerService on the background thread and
 * delivers the enforcement response. The first argument is the customer to check.
 */
package app.tasks;

import address.format.CustomerService;

import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.MandatoryDetailEnforcementResponse;

public class FetchMandatoryDetailsTask extends CallbackTask<CustomerInfo, Void, MandatoryDetailEnforcementResponse> {

    public FetchMandatoryDetailsTask(ProgressDialogTask<MandatoryDetailEnforcementResponse> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected MandatoryDetailEnforcementResponse runTask(CustomerInfo... voids) throws Exception {

        // An empty argument array throws here, and the callback receives that exception.
        CustomerInfo customerInfo = voids[0];
        CustomerService customerService = CustomerService.getInstance();
        return customerService.checkMandatoryDetails(customerInfo);
    }
}
