package app.config;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;

/**
 * The logged-in customer's session: the customer, the saved addresses, the address orders go to,
 * the guest's address and token, the session id and the cached time zone.
 */
public class CustomerSession {

	private static CustomerSession instance = new CustomerSession();

	private CustomerInfo customerInfo;
	private List<AddressInfo> addresses = new ArrayList<AddressInfo>();
	private AddressInfo deliveryAddress;
	private AddressInfo guestAddress;
	private String customerId;
	private String guestToken;
	private String guestPhoneNumberForRegister;
	private String sessionId;
	private TimeZone timeZone;

	public static CustomerSession getInstance() {
		return instance;
	}

	public static CustomerSession instance() {
		return instance;
	}

	/**
	 * The new session has no customer, addresses or session id.
	 */
	public static CustomerSession resetInstance() {
		instance = new CustomerSession();
		return instance;
	}

	/**
	 * Starts a new session for the customer just set: gives it a fresh session id.
	 */
	public void startSession() {
		sessionId = UUID.randomUUID().toString();
	}

	public void clearSession() {
		startSession();
	}

	public String getSessionId() {
		return sessionId;
	}

	public CustomerInfo getCustomerInfo() {
		return customerInfo;
	}

	public CustomerInfo getCustomer() {
		return customerInfo;
	}

	public CustomerInfo getUser() {
		return customerInfo;
	}

	public void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	public void setCustomer(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	/**
	 * The list itself, so addresses added by callers stay in the session.
	 */
	public List<AddressInfo> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<AddressInfo> addresses) {
		this.addresses = addresses;
	}

	/**
	 * The address orders are delivered to (the selected one).
	 */
	public AddressInfo getDeliveryAddress() {
		return deliveryAddress;
	}

	public AddressInfo getSelectedAddress() {
		return deliveryAddress;
	}

	public AddressInfo getAddress() {
		return deliveryAddress;
	}

	/**
	 * The address handed to the save-e-mail request of an address that is out of the delivery
	 * area: the selected address.
	 */
	public AddressInfo getCustomerNumber() {
		return deliveryAddress;
	}

	public void setDefaultAddress(AddressInfo address) {
		this.deliveryAddress = address;
	}

	public AddressInfo getGuestAddress() {
		return guestAddress;
	}

	public void setGuestAddress(AddressInfo guestAddress) {
		this.guestAddress = guestAddress;
	}

	/**
	 * The id set, or else the user name of the customer set.
	 */
	public String getCustomerId() {
		return customerId != null || customerInfo == null ? customerId : customerInfo.getUserName();
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getGuestToken() {
		return guestToken;
	}

	public void setGuestToken(String guestToken) {
		this.guestToken = guestToken;
	}

	public String getGuestPhoneNumberForRegister() {
		return guestPhoneNumberForRegister;
	}

	public void setGuestPhoneNumberForRegister(String guestPhoneNumberForRegister) {
		this.guestPhoneNumberForRegister = guestPhoneNumberForRegister;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
}
