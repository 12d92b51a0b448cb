package address.format;

import java.util.List;

import app.api.ApiException;
import app.api.RestClient;
import app.config.CustomerSession;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;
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
     * Ends the session on this device: the token and the customer's details are dropped.
     */
    public void logout() {
        RestClient.setAuthToken(null);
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
     * A customer with an account (logged in).
     */
    public boolean isRegistered() {
        return isLoggedIn();
    }
}
