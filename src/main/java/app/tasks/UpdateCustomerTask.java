/*
 * Saves edited customer details and, when the PDPA config flag is on, re-fetches the customer
 * before storing it in CustomerSession. It can then register SMS and email notification channels.
 * The three notification flags are read on the background thread, so their setters must be called
 * before execute. The PDPA fetch is a nested task with no callback. This thread waits on it and
 * rethrows its stored exception.
 */
package app.tasks;

import address.format.CustomerService;
import app.api.ApiException;
import app.api.CustomerApi;
import app.config.AppData;
import app.config.CustomerSession;
import app.navigation.TaskRunner;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;

public class UpdateCustomerTask extends CallbackTask<CustomerInfo, Void, Void> {
    private boolean shouldNotify;
    private boolean sendSms;
    private boolean sendEmail;

    public UpdateCustomerTask(ProgressDialogTask<Void> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected Void runTask(CustomerInfo... customerInfos) throws Exception {
        CustomerInfo customerInfo;
        // With no customer argument nothing is saved and the result is null.
        if (customerInfos.length > 0) {
            customerInfo = customerInfos[0];
            CustomerService customerService = CustomerService.getInstance();
            customerService.saveCustomer(customerInfo);
            boolean pdpaEnabled = Boolean.valueOf(AppData.getBoolean(MarketUtils.ConfigKey.pdpa_enabled));
            if (pdpaEnabled) {
                PdpaCustomerFetchTask pdpaCustomerFetchTask = new PdpaCustomerFetchTask();
                TaskRunner.execute(pdpaCustomerFetchTask, new Void[0]);
                pdpaCustomerFetchTask.get();
                // Replaces the saved copy with the server's copy. If the fetch failed,
                // getCustomerInfo throws and the session is left unchanged.
                customerInfo = pdpaCustomerFetchTask.getCustomerInfo();
            }
            CustomerSession customerSession = CustomerSession.getInstance();
            customerSession.setCustomerInfo(customerInfo);
            // Both channel flags are ignored unless shouldNotify is true. For example,
            // shouldNotify true with only sendSms true adds just the default phone number as an
            // SMS channel.
            if (shouldNotify) {
                if (sendSms) {
                    CustomerApi.addNotificationChannel(MarketUtils.NotificationChannelCode.SMS.getCode(),
                        customerInfo.getDefaultPhoneNumber());
                }
                if (sendEmail) {
                    CustomerApi.addNotificationChannel(MarketUtils.NotificationChannelCode.EMAIL.getCode(),
                        customerInfo.getEmailAddress());
                }
            }
        }
        return null;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public void setSendSms(boolean sendSms) {
        this.sendSms = sendSms;
    }

    public void setShouldNotify(boolean shouldNotify) {
        this.shouldNotify = shouldNotify;
    }


    private class PdpaCustomerFetchTask extends CallbackTask<Void, Void, Void> {
        private CustomerInfo customer;

        public PdpaCustomerFetchTask() {
            super(null);
        }

        @Override
        protected Void runTask(Void... voids) throws Exception {
            customer = CustomerService.getInstance().fetchCustomerInfo();
            return null;
        }

        /**
         * Surfaces a failure from the fetch as this call's exception. Without that, the failure
         * would only sit in CallbackTask's field.
         */
        protected CustomerInfo getCustomerInfo() throws ApiException {
            if (getException() != null) {
                throw (ApiException) getException();
            }
            return customer;
        }
    }
}
