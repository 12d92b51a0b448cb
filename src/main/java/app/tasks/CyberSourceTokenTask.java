package app.tasks;

import address.format.CustomerService;

import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetCustomerTokenURLResponse;

/**
 * Gets the payment gateway's card pages and the parameters to post to them: the registration page,
 * and with a card token ("" for none) that card's change page.
 */
public class CyberSourceTokenTask extends CallbackTask<Void, Void, GetCustomerTokenURLResponse> {
    private final CustomerInfo customer;
    private final AddressInfo address;
    private final int platformId;
    private final String customerToken;
    private final String tokenProfile;

    public CyberSourceTokenTask(ProgressDialogTask<GetCustomerTokenURLResponse> progressDialogTask, CustomerInfo customer,
            AddressInfo address, int platformId, String customerToken, String tokenProfile) {
        super(progressDialogTask);
        this.customer = customer;
        this.address = address;
        this.platformId = platformId;
        this.customerToken = customerToken;
        this.tokenProfile = tokenProfile;
    }

    @Override
    protected GetCustomerTokenURLResponse runTask(Void... voids) throws Exception {
        return CustomerService.getInstance().getCustomerTokenUrl(customer, address, platformId, customerToken, tokenProfile);
    }
}
