package app.config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import alarm.OrderTimeoutAlarms;

import sg.com.brabera.mcdonalds.util.MarketUtils.OrderType;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCart;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;

/**
 * The current order: the cart, its order type and time, the store that serves it and the
 * details the checkout sends along. reset() starts an empty order.
 */
public class CartManager {

	private static CartManager instance = new CartManager();

	private ShoppingCart cart;
	private String cartId;
	private String couponCode;
	private OrderType orderType;
	private Calendar orderDate;
	private StoreInfo storeInfo;
	private Long addressPointId;
	private List<String> unavailableProductInfo;
	private String nric;
	private String verificationCode;

	public CartManager() {
		cart = new ShoppingCart();
		cart.setCartItems(new ArrayList<ShoppingCartItem>());
	}

	public static CartManager getInstance() {
		return instance;
	}

	/**
	 * The order's session ends with its cart: its warning and timeout alarms are cancelled.
	 */
	public static void reset() {
		instance = new CartManager();
		OrderTimeoutAlarms.getInstance().cancelTimeoutAlarms();
	}

	public static void clearCart() {
		reset();
	}

	public static ShoppingCart getCart() {
		return instance.cart;
	}

	public ShoppingCart getShoppingCart() {
		return cart;
	}

	/**
	 * Product code to the total quantity of the cart items with that code.
	 */
	public HashMap<String, Integer> getCartQuantities() {
		HashMap<String, Integer> quantities = new HashMap<String, Integer>();
		for (ShoppingCartItem item : cart.getCartItems()) {
			Integer quantity = quantities.get(item.getProductCode());
			quantities.put(item.getProductCode(), (quantity == null ? 0 : quantity) + item.getQuantity());
		}
		return quantities;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	/**
	 * The time the order is for: the chosen time of an advance order.
	 */
	public Calendar getDeliveryTime() {
		return orderDate;
	}

	public void setOrderDate(Calendar orderDate) {
		this.orderDate = orderDate;
	}

	public StoreInfo getStore() {
		return storeInfo;
	}

	public StoreInfo getSelectedStore() {
		return storeInfo;
	}

	public StoreInfo getDeliveryStore() {
		return storeInfo;
	}

	public StoreInfo getOrder() {
		return storeInfo;
	}

	public void setStoreInfo(StoreInfo storeInfo) {
		this.storeInfo = storeInfo;
	}

	public Long getAddressPointId() {
		return addressPointId;
	}

	public void setAddressPointId(Long addressPointId) {
		this.addressPointId = addressPointId;
	}

	/**
	 * Codes of the products the store can't serve.
	 */
	public List<String> getUnavailableProductInfo() {
		return unavailableProductInfo;
	}

	public void setUnavailableProductInfo(List<String> unavailableProductInfo) {
		this.unavailableProductInfo = unavailableProductInfo;
	}

	public String getNric() {
		return nric;
	}

	public void setNric(String nric) {
		this.nric = nric;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	/**
	 * The menu products loaded for the cart, or null when none are loaded.
	 */
	public List<Product> getMenuData() {
		return CartSession.getInstance().getProductList();
	}
}
