/*
 * Builds cart items from ProductCatalog entries, prices them locally, and carries the cart held by
 * CartManager through server pricing and checkout via OrderApi. createCartItem, fill,
 * buildComponentItems and buildChoiceItems call one another, so an item carries default sub-items
 * as deep as the catalog nests them. addToCart stores a locally computed price that priceCart
 * later overwrites with the server's; getCartTotal sums whatever is stored. The single instance
 * keeps the payment method and mobile number that confirmOrder sends, and lastOrder, which
 * confirmOrder writes and submitAuthenticatedOrder reads.
 */
package address.format;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.api.ApiException;
import app.api.OrderApi;
import app.config.CartManager;
import app.config.CustomerSession;
import app.config.ProductCatalog;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.CheckoutOrder;
import sg.com.brabera.wos.rests.v2.data.business.Choice;
import sg.com.brabera.wos.rests.v2.data.business.ChoiceInfo;
import sg.com.brabera.wos.rests.v2.data.business.ChoiceShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ComponentInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomizationInfo;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCart;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomizations;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;
import sg.com.brabera.wos.rests.v2.data.response.order.AuthenticationDetailResponse;
import sg.com.brabera.wos.rests.v2.data.response.order.TemporaryOrderStatusResponse;
import sg.com.brabera.wos.rests.v2.data.response.order.TrackLastOrderNumberResponse;

/**
 * Builds the cart's items from the menu and takes the cart of CartManager through checkout on the
 * app's server (app.api.OrderApi).
 */
public class CartOrderManager {

    /**
     * Created eagerly; every caller of getInstance shares this one object and its payment, mobile
     * number and last order.
     */
    private static final CartOrderManager instance = new CartOrderManager();

    /**
     * Cash until setPaymentMethod is called; confirmOrder sends its code.
     */
    private MarketUtils.PaymentMethod paymentMethod = MarketUtils.PaymentMethod.CASH;
    private String mobileNumber;
    /**
     * Null until confirmOrder succeeds; when the server call throws, the previous value stays.
     */
    private CheckoutOrder lastOrder;

    public static CartOrderManager getInstance() {
        return instance;
    }

    /**
     * A cart item of one product with its default components and choices and no customizations.
     */
    public ShoppingCartItem createCartItem(Product product) {
        ShoppingCartItem item = new ShoppingCartItem();
        fill(item, product);
        return item;
    }

    /**
     * Used for plain and choice items alike. The empty extras and ingredients lists give
     * getExtrasPrice non-null lists to read, and the quantity of 1 may later be replaced by a
     * choice's default quantity.
     */
    private void fill(ShoppingCartItem item, Product product) {
        item.setProductCode(product.getProductCode());
        item.setQuantity(1);
        ShoppingCartItemCustomizations customizations = new ShoppingCartItemCustomizations();
        customizations.setExtras(new ArrayList<ShoppingCartItemCustomization>());
        customizations.setIngredients(new ArrayList<ShoppingCartItemCustomization>());
        item.setCustomizations(customizations);
        // Each component becomes a full item through createCartItem, which calls fill again, so
        // components of components are built too.
        item.setComponents(buildComponentItems(product.getComponentInfos()));
        item.setChoiceSelections(buildChoiceItems(product.getChoiceInfos()));
    }

    public List<ShoppingCartItem> buildComponentItems(List<ComponentInfo> componentInfos) {
        List<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
        if (componentInfos != null) {
            for (ComponentInfo info : componentInfos) {
                // A component code that the catalog does not know is skipped, so the item has
                // fewer components than the product lists.
                Product product = ProductCatalog.getInstance().getProduct(info.getProductCode());
                if (product != null) {
                    items.add(createCartItem(product));
                }
            }
        }
        return items;
    }

    /**
     * One item per choice slot, holding the choice's default product.
     */
    public List<ChoiceShoppingCartItem> buildChoiceItems(List<ChoiceInfo> choiceInfos) {
        List<ChoiceShoppingCartItem> items = new ArrayList<ChoiceShoppingCartItem>();
        if (choiceInfos != null) {
            for (ChoiceInfo info : choiceInfos) {
                Choice choice = ProductCatalog.getInstance().getChoice(info.getChoiceId());
                // A slot is skipped when the catalog has no choice for its id or no product for
                // the choice's default solution code.
                Product product = choice == null ? null : ProductCatalog.getInstance().getProduct(choice.getDefaultSolutionCode());
                if (product != null) {
                    ChoiceShoppingCartItem item = new ChoiceShoppingCartItem();
                    fill(item, product);
                    item.setChoiceCode(info.getChoiceId());
                    // Runs after fill so it can override the quantity of 1; with no default
                    // quantity the slot keeps 1.
                    if (info.getDefaultQuantity() != null) {
                        item.setQuantity(info.getDefaultQuantity());
                    }
                    items.add(item);
                }
            }
        }
        return items;
    }

    public boolean hasComponentsOrChoices(ChoiceShoppingCartItem item) {
        // Null lists and empty lists both count as having none.
        return (item.getComponents() != null && !item.getComponents().isEmpty())
                || (item.getChoiceSelections() != null && !item.getChoiceSelections().isEmpty());
    }

    /**
     * An item that came with no promotion (its quantity may be changed).
     */
    public boolean isPromoNone(ShoppingCartItem item) {
        return item.getPromoType() == null;
    }

    /**
     * A store has been found for the order.
     */
    public boolean isReadyForOrder() {
        return CartManager.getInstance().getStore() != null;
    }

    /**
     * The order is ready and the store can serve every item of the cart.
     */
    public boolean isCartValid() {
        if (!isReadyForOrder()) {
            return false;
        }
        // A null list means nothing is marked unavailable, so every item passes.
        List<String> unavailable = CartManager.getInstance().getUnavailableProductInfo();
        for (ShoppingCartItem item : CartManager.getCart().getCartItems()) {
            if (unavailable != null && unavailable.contains(item.getProductCode())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The day part of the store's menu (MarketUtils.DayPart code).
     */
    public int getDayPart() {
        StoreInfo store = CartManager.getInstance().getStore();
        // With no store, or a store without a day part, the code of DayPart.ALL is returned.
        return store == null || store.getStoreDayPart() == null ? MarketUtils.DayPart.ALL.getCode() : store.getStoreDayPart();
    }

    /**
     * Adds the item to the cart, priced from the menu.
     */
    public void addToCart(ShoppingCartItem item) {
        // Computed once, when the item is added: a unit price of 4.50 and quantity 2 store 9.00.
        item.setComputedPrice(getUnitPrice(item).multiply(BigDecimal.valueOf(item.getQuantity())));
        CartManager.getCart().getCartItems().add(item);
    }

    public void removeFromCart(ShoppingCartItem item) {
        CartManager.getCart().getCartItems().remove(item);
    }

    /**
     * The price of one unit of the item: its product's price and the extras, of the item and of its
     * components and choices, past their charge threshold.
     */
    public BigDecimal getUnitPrice(ShoppingCartItem item) {
        Product product = ProductCatalog.getInstance().getProduct(item.getProductCode());
        // A product missing from the catalog, or one without a price, contributes zero, so only
        // its extras are counted.
        BigDecimal price = product == null || product.getPrice() == null ? BigDecimal.ZERO : product.getPrice();
        return price.add(getExtrasPrice(item));
    }

    /**
     * Charges each extra only for the units above its threshold: threshold 1, quantity 3 and unit
     * price 0.50 give (3 - 1) × 0.50 = 1.00, while quantity 1 gives nothing. Extras match catalog
     * entries by customization code.
     */
    private BigDecimal getExtrasPrice(ShoppingCartItem item) {
        BigDecimal price = BigDecimal.ZERO;
        Product product = ProductCatalog.getInstance().getProduct(item.getProductCode());
        // When any of these is missing, the item's own extras add nothing, but its components and
        // choices are still visited below.
        if (product != null && product.getCustomizationsInfo() != null && product.getCustomizationsInfo().getExtras() != null
                && item.getCustomizations() != null && item.getCustomizations().getExtras() != null) {
            for (ShoppingCartItemCustomization extra : item.getCustomizations().getExtras()) {
                for (CustomizationInfo info : product.getCustomizationsInfo().getExtras()) {
                    if (info.getCustomizationCode().equals(extra.getCustomizationCode())
                            && extra.getQuantity() > info.getChargeThreshold() && info.getUnitPrice() != null) {
                        price = price.add(info.getUnitPrice().multiply(BigDecimal.valueOf(extra.getQuantity() - info.getChargeThreshold())));
                    }
                }
            }
        }
        // Components and choices add only their extras, found by recursion; their own product
        // prices are never added to the unit price.
        if (item.getComponents() != null) {
            for (ShoppingCartItem component : item.getComponents()) {
                price = price.add(getExtrasPrice(component));
            }
        }
        if (item.getChoiceSelections() != null) {
            for (ShoppingCartItem choice : item.getChoiceSelections()) {
                price = price.add(getExtrasPrice(choice));
            }
        }
        return price;
    }

    public BigDecimal getCartTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : CartManager.getCart().getCartItems()) {
            // Items without a computed price count as zero instead of failing the sum.
            if (item.getComputedPrice() != null) {
                total = total.add(item.getComputedPrice());
            }
        }
        return total;
    }

    /**
     * Has the server price the cart's lines and returns the total.
     */
    public BigDecimal priceCart() throws ApiException {
        ShoppingCart cart = CartManager.getCart();
        // The server's lines are matched by index, so the priced cart must return the same items
        // in the same order, and at least as many as the local cart.
        ShoppingCart priced = OrderApi.priceCart(cart);
        for (int i = 0; i < cart.getCartItems().size(); i++) {
            cart.getCartItems().get(i).setComputedPrice(priced.getCartItems().get(i).getComputedPrice());
        }
        // Totals the prices just copied in, so any line the loop updated now carries the server's
        // figure.
        return getCartTotal();
    }

    public MarketUtils.PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(MarketUtils.PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * The mobile number a guest's order is verified with.
     */
    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public CheckoutOrder getLastOrder() {
        return lastOrder;
    }

    /**
     * Places the order of the cart with the chosen payment, for the chosen delivery address, order
     * type and time; a guest's order carries the mobile number and the code sent to it.
     */
    public CheckoutOrder confirmOrder() throws ApiException {
        CartManager cartManager = CartManager.getInstance();
        StoreInfo store = cartManager.getStore();
        Calendar orderDate = cartManager.getDeliveryTime();
        // A missing store or delivery time is sent as null instead of failing. lastOrder is
        // assigned only when the call returns, so an exception leaves the earlier order in place.
        lastOrder = OrderApi.confirmOrder(CartManager.getCart(), paymentMethod.getCode(),
                store == null ? null : store.getStoreNumber(), mobileNumber, cartManager.getVerificationCode(), cartManager.getNric(),
                CustomerSession.getInstance().getDeliveryAddress(), cartManager.getOrderType(),
                orderDate == null ? null : orderDate.getTime());
        return lastOrder;
    }

    /**
     * Completes the last order once its payment is authenticated.
     */
    public AuthenticationDetailResponse submitAuthenticatedOrder() throws ApiException {
        // Requires a successful confirmOrder first: while lastOrder is still null this call throws
        // a NullPointerException.
        return OrderApi.submitAuthenticatedOrder(lastOrder.getOrderNumber());
    }

    public TemporaryOrderStatusResponse getTemporaryOrderStatus(String orderNumber) throws ApiException {
        return OrderApi.getTemporaryOrderStatus(orderNumber);
    }

    public TrackLastOrderNumberResponse getTrackLastOrderNumber() throws ApiException {
        return OrderApi.getTrackLastOrderNumber();
    }

    public List<String> getAvailableTimeSlots(List<String> items, Calendar date, String channel, Integer count) throws ApiException {
        // Passes straight through to OrderApi; items, date, channel and count go unchanged.
        return OrderApi.getAvailableTimeSlots(items, date, channel, count);
    }
}
