package address.format;

import java.util.List;

import app.api.ApiException;
import app.api.RestClient;
import app.config.CustomerSession;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginUserResponse;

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
     * A customer session is open (the server gave a token).
     */
    public boolean isLoggedIn() {
        return RestClient.getAuthToken() != null;
    }

    /**
     * Ordering without an account: no customer session.
     */
    public boolean isGuest() {
        return !isLoggedIn();
    }

    public boolean isRegistered() {
        return isLoggedIn();
    }

    /**
     * The kind of customer, as analytics names it.
     */
    public String getCustomerType() {
        return isLoggedIn() ? "Registered" : "Guest";
    }

    /**
     * The login state, as analytics names it.
     */
    public String getLoginStatus() {
        return isLoggedIn() ? "Logged In" : "Logged Out";
    }

    /**
     * An address type that none of the session's addresses uses (one above the highest), for a new address.
     */
    public Integer findFreeAddressType() {
        int type = 1;
        for (AddressInfo address : CustomerSession.getInstance().getAddresses()) {
            if (address.getAddressType() != null && address.getAddressType() >= type) {
                type = address.getAddressType() + 1;
            }
        }
        return type;
    }
}
