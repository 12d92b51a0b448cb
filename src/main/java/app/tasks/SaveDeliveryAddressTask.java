/*
 * Saves a delivery address for a customer number, both given at construction. Execute arguments
 * are ignored.
 */
package app.tasks;

import app.api.AuthTokenApi;

import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

public class SaveDeliveryAddressTask extends CallbackTask<Void, Void, Void> {
    AddressInfo address;
    String customerNumber;

    public SaveDeliveryAddressTask(ProgressDialogTask<Void> progressDialogTask, String customerNumber, AddressInfo address) {
        super(progressDialogTask);
        this.customerNumber = customerNumber;
        this.address = address;
    }

    @Override
    protected Void runTask(Void... voids) throws Exception {
        AuthTokenApi.saveDeliveryAddress(customerNumber, address);
        return null;
    }
}
