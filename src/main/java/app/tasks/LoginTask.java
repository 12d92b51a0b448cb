/*
 * Logs in with credentials stored in PreferenceStore by running helper tasks one after another and
 * waiting on each. It may refresh the auth token first, then fetches customer info, stores guest
 * credentials, runs an address fetch and clears guest credentials again. Next it sets the customer
 * into CustomerSession before clearing that session. Finally it re-sends a saved push token, and
 * when there is no callback it refreshes the current activity's options menu.
 */
package app.tasks;

import android.app.Activity;
import android.text.TextUtils;

import address.format.CustomerService;
import app.api.ApiException;
import app.config.AppData;
import app.config.CustomerSession;
import app.navigation.App;
import app.navigation.TaskRunner;
import push.PushManager;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;

/**
 * Auto log in using the stored user account details
 *
 */
public class LoginTask extends CallbackTask<Void, Void, Void> {

    /**
     * Left null by the one-argument constructor, in which case the push-token step is skipped.
     */
    private Activity activity;

    public LoginTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    public LoginTask(ProgressDialogTask<Void> callback, Activity activity) {
        super(callback);
        this.activity = activity;
    }

    /**
     * Its work fetches the customer's addresses, and it logs rather than propagates any failure
     * there.
     */
    private class LogoutTask extends CallbackTask<Void, Void, Void> {

        public LogoutTask() {
            super(null);
        }

        @Override
        protected Void work(Void... params) throws Exception {

            try {
                CustomerService.getInstance().getAddresses();

            } catch (Exception e) {
                DebugLogger.verbose(getClass(), "User could not be logged in");
            }

            return null;

        }

        /**
         * Rethrows an exception recorded by the base task, cast to ApiException.
         */
        protected void checkError() throws ApiException {

            if (getException() != null) {
                throw (ApiException) getException();
            }
        }

    }

    /**
     * Fetches the customer profile and saves a username. With guest ordering enabled and a
     * customer already in CustomerSession it saves the account's user name; in every other case it
     * saves the email address.
     */
    private class CustomerInfoTask extends CallbackTask<Void, Void, Void> {

        private CustomerInfo info;

        public CustomerInfoTask() {
            super(null);
        }

        @Override
        protected Void work(Void... params) throws Exception {
            info = CustomerService.getInstance().fetchCustomerInfo();

            if (AppData.getBoolean(ConfigKey.mobile_guest_order_enabled)) {
                if (CustomerSession.getInstance().getCustomer() != null) {
                    PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, info.getUserName());
                } else {
                    PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, info.getEmailAddress());
                }
            } else {
                PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, info.getEmailAddress());
            }

            return null;
        }

        /**
         * Throws the recorded failure as an ApiException; otherwise returns the fetched info.
         */
        protected CustomerInfo getInfo() throws ApiException {

            if (getException() != null) {
                throw (ApiException) getException();
            }

            return info;
        }
    }

    /**
     * Runs AuthTokenRefreshTask synchronously and rethrows its exception, so a token failure
     * aborts the login.
     */
    public void logoutSession() throws Exception {
        AuthTokenRefreshTask task = new AuthTokenRefreshTask(null);
        TaskRunner.execute(task);
        task.get();
        if (task.getException() != null) {
            throw task.getException();
        }
    }

    @Override
    protected Void work(Void... params) throws Exception {

        // True only when both a username and a password are stored; with token login enabled and
        // SSO off, the token is refreshed before anything else.
        boolean isGuestUserLogin = !TextUtils.isEmpty(PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.username))
                && !TextUtils.isEmpty(PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.password));
        if (AppData.getBoolean(ConfigKey.rest_token_login_enabled) && isGuestUserLogin
                && !AppData.getBoolean(ConfigKey.mobile_sso_enabled)){
            logoutSession();
        }

        // Runs synchronously; getInfo rethrows a fetch failure, which ends the login here.
        CustomerInfoTask customerInfoTask = new CustomerInfoTask();
        TaskRunner.execute(customerInfoTask);
        customerInfoTask.get();
        CustomerInfo customerInfo = customerInfoTask.getInfo();

        // A guest profile's credentials are stored, and the token is refreshed again under the
        // same flags unless the app's country matches the one excluded here.
        if (customerInfo != null && customerInfo.getIsGuest()) {
            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, customerInfo.getUserName());
            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.password, customerInfo.getPassword());
            if(AppData.getBoolean(ConfigKey.rest_token_login_enabled) && !App.getInstance().getCountry().equalsIgnoreCase("CY")
                    && !AppData.getBoolean(ConfigKey.mobile_sso_enabled)){
                logoutSession();
            }
        }

        // Waits for the address fetch, then rethrows anything the base task recorded.
        LogoutTask logoutTask = new LogoutTask();
        TaskRunner.execute(logoutTask);
        logoutTask.get();
        logoutTask.checkError();

        // Guest credentials stored above are removed again once the address step has passed, so
        // the startup auto-login finds no password next time.
        if (customerInfo != null && customerInfo.getIsGuest()) {
            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, null);
            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.password, null);
        }

        // customerInfo may be null when the fetch returned none; it is stored as it is, and
        // clearSession is called afterwards.
        CustomerSession.getInstance().setCustomer(customerInfo);

        CustomerSession.getInstance().clearSession();

        DebugLogger.debug(getClass(), "SessionId:" + (CustomerSession.getInstance().getSessionId() != null ? "set" : "none"));

        //send saved push token in background after login
        if (PushManager.isPushAvailable(activity) && activity != null) {
            // Only a non-empty saved token is re-registered; the log records whether it is present
            // or empty, not its value.
            String saved = PreferenceStore.getPlainStringFromAppPrefs(PreferenceStore.PrefKey.gcm_token);
            DebugLogger.verbose(LoginTask.class, "saved token is " + (TextUtils.isEmpty(saved) ? "empty" : "present"));
            if (!TextUtils.isEmpty(saved)) {
                PushManager.getInstance().registerToken(saved);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // With no callback to notify, the current activity's options menu is rebuilt so it
        // reflects the new login state.
        if (getCallback() == null && App.getCurrentActivity() != null) {
            App.getCurrentActivity().invalidateOptionsMenu();
        }
        super.onPostExecute(aVoid);
    }
}
