package app.tasks;

import java.util.List;

import address.format.CustomerService;

import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;

/**
 * Lists the customer's saved cards; the parameter is the gateway's token profile (e.g. "SOP").
 */
public class CustomerTokenListTask extends CallbackTask<String, Void, List<CustomerTokenInfo>> {
    public CustomerTokenListTask(ProgressDialogTask<List<CustomerTokenInfo>> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected List<CustomerTokenInfo> runTask(String... tokenProfiles) throws Exception {
        return CustomerService.getInstance().getCustomerTokens(tokenProfiles[0]);
    }
}
