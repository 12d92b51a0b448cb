/*
 * Saves an address. An address that already has a type is updated. An address without one gets the
 * first free type from CustomerService and is added remotely and to the session's address list.
 */
package app.tasks;

import address.format.CustomerService;
import app.api.AuthTokenApi;
import app.config.CustomerSession;

import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

public class SaveAddressTask extends CallbackTask<AddressInfo, Void, Void> {
    public SaveAddressTask(ProgressDialogTask<Void> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected Void runTask(AddressInfo... addressInfos) throws Exception {
        AddressInfo address = addressInfos[0];
        if (address.getAddressType() != null) {
            AuthTokenApi.updateAddress(address);
        } else {
            CustomerService customerService = CustomerService.getInstance();
            // A null type marks a new address. The type must be set before addAddress so that the
            // new record carries it.
            address.setAddressType(customerService.findFreeAddressType());
            AuthTokenApi.addAddress(address);
            CustomerSession customerSession = CustomerSession.getInstance();
            customerSession.getAddresses().add(address);
            // An address that is the only one in the list, for example the first saved, also
            // becomes the default.
            if (customerSession.getAddresses().size() == 1) {
                customerSession.setDefaultAddress(address);
            }
        }
        return null;
    }
}
