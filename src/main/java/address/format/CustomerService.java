package address.format;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiException;
import app.api.RestClient;
import app.config.CustomerSession;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetCustomerRecentOrdersResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetCustomerTokenURLResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginUserResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.MandatoryDetailEnforcementResponse;

/**
 * The customer's account on the app's server. Several method names don't say what they do; each
 * method does what its callers expect (see their comments).
 */
public class CustomerService {

    private static final CustomerService instance = new CustomerService();
    /** The MFA token of the last code sent (registration or log-in); it names the code to verify. */
    private String mfaToken;
    private boolean pendingActivation;

    public static CustomerService getInstance() {
        return instance;
    }

    /**
     * Logs in with user name and password; the session then carries the token the server gives.
     */
    public LoginUserResponse login(String userName, String password) throws ApiException {
        LoginUserResponse response = RestClient.call("login", LoginUserResponse.class,
                "userName", userName, "password", password);
        RestClient.setAuthToken(response.getAuthToken());
        return response;
    }

    /**
     * The logged-in customer's details.
     */
    public CustomerInfo fetchCustomerInfo() throws ApiException {
        return RestClient.call("getCustomerInfo", CustomerInfo.class);
    }

    /**
     * The logged-in customer's delivery addresses, kept in the customer session.
     */
    public List<AddressInfo> getAddresses() throws ApiException {
        List<AddressInfo> addresses = RestClient.callForList("getAddresses", AddressInfo.class);
        CustomerSession.getInstance().setAddresses(addresses);
        return addresses;
    }

    /**
     * A customer with an account is logged in: the session holds their details and the server's token.
     */
    public boolean isLoggedIn() {
        CustomerInfo customer = CustomerSession.getInstance().getCustomerInfo();
        return customer != null && !customer.getIsGuest() && RestClient.getAuthToken() != null;
    }

    /**
     * A customer ordering without an account.
     */
    public boolean isGuest() {
        CustomerInfo customer = CustomerSession.getInstance().getCustomerInfo();
        return customer != null && customer.getIsGuest();
    }

    /**
     * The kind of customer, as analytics reports it.
     */
    public String getCustomerType() {
        return isLoggedIn() ? "registered" : isGuest() ? "guest" : "anonymous";
    }

    /**
     * The login state, as analytics reports it.
     */
    public String getLoginStatus() {
        return isLoggedIn() ? "logged_in" : "logged_out";
    }

    /**
     * Ends the session on this device.
     */
    public void logout() {
        RestClient.setAuthToken(null);
        mfaToken = null;
        CustomerSession.resetInstance();
    }

    /**
     * The logged-in customer's recent orders, newest first.
     */
    public GetCustomerRecentOrdersResponse getRecentOrders() throws ApiException {
        return RestClient.call("getRecentOrders", GetCustomerRecentOrdersResponse.class);
    }

    /**
     * Saves the customer's details.
     */
    public void saveCustomer(CustomerInfo customer) throws ApiException {
        RestClient.call("saveCustomer", Void.class, "customer", customer);
    }

    /**
     * Whether details that the market requires are missing from the customer.
     */
    public MandatoryDetailEnforcementResponse checkMandatoryDetails(CustomerInfo customer) throws ApiException {
        return RestClient.call("checkMandatoryDetails", MandatoryDetailEnforcementResponse.class, "customer", customer);
    }

    /**
     * The customer's saved cards of the gateway's token profile.
     */
    public List<CustomerTokenInfo> getCustomerTokens(String tokenProfile) throws ApiException {
        return RestClient.callForList("getCustomerTokens", CustomerTokenInfo.class, "tokenProfile", tokenProfile);
    }

    /**
     * Deletes a saved card.
     */
    public void deleteCustomerToken(CustomerTokenInfo tokenInfo) throws ApiException {
        RestClient.call("deleteCustomerToken", Void.class, "customerToken", tokenInfo.getCustomerToken(),
                "platformId", tokenInfo.getPlatformId());
    }

    /**
     * The payment gateway's pages for registering a card and for changing the given one.
     */
    public GetCustomerTokenURLResponse getCustomerTokenUrl(CustomerInfo customer, AddressInfo address, int platformId,
            String customerToken, String tokenProfile) throws ApiException {
        return RestClient.call("getCustomerTokenUrl", GetCustomerTokenURLResponse.class, "customer", customer,
                "address", address, "platformId", platformId, "customerToken", customerToken, "tokenProfile", tokenProfile);
    }

    /**
     * Registers the customer (captcha code and hash empty when no captcha is shown); the server sends
     * a one-time code to verify with {@link #loginMfa}.
     */
    public LoginUserResponse loginWithCustomer(CustomerInfo info, String captchaCode, String captchaHash) throws ApiException {
        LoginUserResponse response = RestClient.call("registerCustomer", LoginUserResponse.class,
                "customer", info, "captchaCode", captchaCode, "captchaHash", captchaHash);
        mfaToken = response.getMfaToken();
        return response;
    }

    /**
     * First step of the log-in: the password is checked and a one-time code sent.
     */
    public LoginUserResponse loginUser(String userName, String password) throws ApiException {
        LoginUserResponse response = RestClient.call("loginUser", LoginUserResponse.class,
                "userName", userName, "password", password);
        mfaToken = response.getMfaToken();
        return response;
    }

    /**
     * Second step: the code sent is checked; the session then carries the access token.
     */
    public LoginUserResponse loginMfa(String code, String userName) throws ApiException {
        LoginUserResponse response = RestClient.call("loginMfa", LoginUserResponse.class,
                "mfaToken", mfaToken, "userName", userName, "code", code);
        RestClient.setAuthToken(response.getAccessToken());
        mfaToken = null;
        return response;
    }

    /**
     * Sends a new code for the log-in or registration waiting to be verified.
     */
    public void resendMfaCode() throws ApiException {
        mfaToken = RestClient.call("resendMfaCode", LoginUserResponse.class, "mfaToken", mfaToken).getMfaToken();
    }

    /**
     * Token log-in with the saved user name and password.
     */
    public LoginUserResponse login() throws ApiException {
        return login(PreferenceStore.getDecryptedString(PrefKey.username),
                PreferenceStore.getDecryptedString(PrefKey.password));
    }

    /**
     * Activates the account with the code sent to this e-mail address.
     */
    public void changePassword(String email, String activationCode) throws ApiException {
        RestClient.call("activateAccount", Void.class, "userName", email, "activationCode", activationCode);
        pendingActivation = false;
    }

    /**
     * Sends a new activation code to this e-mail address.
     */
    public void deleteAccount(String email) throws ApiException {
        RestClient.call("resendActivationCode", Void.class, "userName", email);
    }

    /**
     * Sets a new password: for the logged-in customer, or else for the saved user name and (temporary)
     * password; the saved password, when there is one, must be the current one.
     */
    public void unsubscribe(String newPassword) throws ApiException {
        RestClient.call("changePassword", Void.class, "newPassword", newPassword,
                "userName", PreferenceStore.getDecryptedString(PrefKey.username),
                "password", PreferenceStore.getDecryptedString(PrefKey.password));
    }

    /**
     * Sends a password reset (a temporary password and a link) to the customer's e-mail address.
     */
    public GenericResponse resetPassword(String userName) throws ApiException {
        return RestClient.call("resetPassword", GenericResponse.class, "userName", userName);
    }

    /**
     * Logs the customer out on the server.
     */
    public GenericResponse registerPushToken() throws ApiException {
        return RestClient.call("logout", GenericResponse.class);
    }

    public ConsentResultResponse getConsents() throws ApiException {
        return RestClient.call("getConsents", ConsentResultResponse.class);
    }

    /**
     * Records the consents given (their keys, such as the terms key, "profiling", "loyalty").
     */
    public GenericResponse updateConsents(ArrayList<String> consents) throws ApiException {
        return RestClient.call("updateConsents", GenericResponse.class, "consents", consents);
    }

    public void markPendingActivation() {
        pendingActivation = true;
    }

    public boolean isRegistered() {
        return !isGuest();
    }
}
