package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's order operations: carts priced from the menu (menu.json when there is one,
 * else the unit prices the cart lines carry) less the promotion the customer applied from the offer
 * wallet (used up by the customer's next order), guest one-time codes, checkout into orders with a
 * number and a status that follows their age, the click-ring-win entitlement and the session's
 * cashless resolution.
 */
public final class OrderOps {

    /** Payment methods (the app's MarketUtils.PaymentMethod codes). */
    private static final int CASH = 2;
    private static final int CREDIT_CARD = 5;
    private static final int OTP_AUTHENTICATION_FAIL = -5002;
    private static final String AWAITING_AUTHENTICATION = "AWAITING_AUTHENTICATION";
    private static final String PLACED = "PLACED";
    private static final int UNKNOWN_ORDER = -3001;
    /** A cart at least this total plays click-ring-win. */
    private static final BigDecimal CRW_MINIMUM = new BigDecimal("10");

    private static final SecureRandom random = new SecureRandom();
    /** Mobile number to the one-time code sent to it. */
    private static final Map<String, String> guestCodes = new ConcurrentHashMap<>();
    /** Session token to whether its cashless resolution was forced. */
    private static final Map<String, Boolean> cashlessSessions = new ConcurrentHashMap<>();
    /** Product code to its menu entry, when the menu is there. */
    private static final Map<String, JsonNode> menu = new HashMap<>();
    private static final int NOT_LOGGED_IN = -1031;

    private OrderOps() {
    }

    /** The one-time code last sent to the mobile number (as a phone would show it). */
    public static String guestCode(String mobile) {
        return guestCodes.get(mobile);
    }

    static void register(StandInServer s) {
        loadMenu(s);
        s.register("sendGuestOrderCode", call -> {
            String mobile = call.param("mobileNumber");
            if (mobile == null || mobile.isEmpty()) {
                throw new StandInServer.Failure(-1, "No mobile number");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            guestCodes.put(mobile, code);
            System.out.println("[standin] guest order code for " + mobile + ": " + code);
            return null;
        });
        s.register("priceCart", call -> promoted(s, priced(s, cart(call)),
                call.token == null ? null : s.data.with("tokens").path(call.token).asText(null)));
        s.register("confirmOrder", call -> confirm(s, call));
        s.register("submitAuthenticatedOrder", call -> {
            ObjectNode order = order(s, call.param("orderNumber"));
            if (order.path("status").asText().equals(AWAITING_AUTHENTICATION)) {
                order.put("status", PLACED);
                order.put("created", System.currentTimeMillis());
            }
            ObjectNode result = s.mapper.createObjectNode();
            result.put("orderNumber", order.path("orderNumber").asText());
            result.put("status", order.path("status").asText());
            return result;
        });
        s.register("getTemporaryOrderStatus", call -> {
            ObjectNode order = order(s, call.param("orderNumber"));
            ObjectNode result = s.mapper.createObjectNode();
            result.put("orderNumber", order.path("orderNumber").asText());
            result.put("status", status(order));
            return result;
        });
        s.register("isEntitledCrw", call -> {
            ObjectNode result = s.mapper.createObjectNode();
            result.put("entitledCRW", total(priced(s, cart(call))).compareTo(CRW_MINIMUM) >= 0);
            return result;
        });
        s.register("updateCashlessResolution", call -> {
            // A forced cashless resolution makes the session's orders cashless.
            if (call.token == null) {
                throw new StandInServer.Failure(NOT_LOGGED_IN, "No session");
            }
            cashlessSessions.put(call.token, Boolean.parseBoolean(call.param("forced")));
            ObjectNode result = s.mapper.createObjectNode();
            result.put("returnCode", StandInServer.SUCCESS);
            return result;
        });
    }

    private static void loadMenu(StandInServer s) {
        if (StandInServer.class.getResource("menu.json") == null) {
            return;
        }
        for (JsonNode product : s.load("menu.json").path("products")) {
            menu.put(product.path("productCode").asText(), product);
        }
    }

    private static ObjectNode cart(StandInServer.Call call) throws StandInServer.Failure {
        JsonNode cart = call.json("cart");
        if (cart == null || !cart.path("cartItems").isArray() || cart.path("cartItems").size() == 0) {
            throw new StandInServer.Failure(-1, "The cart is empty");
        }
        return (ObjectNode) cart.deepCopy();
    }

    private static ObjectNode order(StandInServer s, String number) throws StandInServer.Failure {
        for (JsonNode order : s.list("orders")) {
            if (order.path("orderNumber").asText().equals(number)) {
                return (ObjectNode) order;
            }
        }
        throw new StandInServer.Failure(UNKNOWN_ORDER, "No order " + number);
    }

    /** Sets each line's computedPrice (the line's total: unit price with its extras, times its quantity). */
    static ObjectNode priced(StandInServer s, ObjectNode cart) throws StandInServer.Failure {
        for (JsonNode item : cart.path("cartItems")) {
            ObjectNode line = (ObjectNode) item;
            int quantity = line.path("quantity").asInt(1);
            if (quantity < 1) {
                throw new StandInServer.Failure(-1, "Bad quantity");
            }
            line.put("computedPrice", unitPrice(line).multiply(BigDecimal.valueOf(quantity)));
        }
        return cart;
    }

    /** The price of one unit of the line: its product, its extras past their charge threshold, its components and choices. */
    private static BigDecimal unitPrice(JsonNode line) throws StandInServer.Failure {
        String code = line.path("productCode").asText();
        JsonNode product = menu.get(code);
        BigDecimal price;
        if (product != null) {
            price = new BigDecimal(product.path("price").asText("0"));
        } else if (menu.isEmpty() && line.hasNonNull("computedPrice")) {
            price = new BigDecimal(line.path("computedPrice").asText()).divide(
                    BigDecimal.valueOf(Math.max(1, line.path("quantity").asInt(1))));
        } else if (menu.isEmpty()) {
            price = BigDecimal.ZERO;
        } else {
            throw new StandInServer.Failure(-1, "Unknown product " + code);
        }
        // Components and choices of a priced product come with it; only the extras past their
        // charge threshold cost more.
        return product == null ? price : price.add(extrasOnly(line));
    }

    private static BigDecimal extrasOnly(JsonNode line) {
        BigDecimal price = BigDecimal.ZERO;
        JsonNode product = menu.get(line.path("productCode").asText());
        if (product != null) {
            for (JsonNode extra : line.path("customizations").path("extras")) {
                for (JsonNode info : product.path("customizationsInfo").path("extras")) {
                    if (info.path("customizationCode").asText().equals(extra.path("customizationCode").asText())) {
                        int over = extra.path("quantity").asInt() - info.path("chargeThreshold").asInt();
                        if (over > 0) {
                            price = price.add(new BigDecimal(info.path("unitPrice").asText("0")).multiply(BigDecimal.valueOf(over)));
                        }
                    }
                }
            }
        }
        for (JsonNode part : parts(line)) {
            price = price.add(extrasOnly(part));
        }
        return price;
    }

    private static List<JsonNode> parts(JsonNode line) {
        List<JsonNode> parts = new ArrayList<>();
        line.path("components").forEach(parts::add);
        line.path("choiceSelections").forEach(parts::add);
        return parts;
    }

    /**
     * Takes the discount of the promotion the customer applied from the offer wallet
     * ({@link OfferOps#appliedPromotion}) off the lines' prices, the first lines first, none below zero.
     */
    private static ObjectNode promoted(StandInServer s, ObjectNode cart, String customer) {
        JsonNode promotion = customer == null ? null : OfferOps.appliedPromotion(s, customer);
        BigDecimal discount = promotion == null ? BigDecimal.ZERO : promotion.path("discount").decimalValue();
        for (JsonNode item : cart.path("cartItems")) {
            BigDecimal price = item.path("computedPrice").decimalValue();
            BigDecimal off = discount.min(price);
            ((ObjectNode) item).put("computedPrice", price.subtract(off));
            discount = discount.subtract(off);
        }
        return cart;
    }

    static BigDecimal total(ObjectNode cart) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonNode line : cart.path("cartItems")) {
            total = total.add(new BigDecimal(line.path("computedPrice").asText("0")));
        }
        return total;
    }

    /**
     * Prices the cart and creates the order, kept in the list "orders" of the server's data (which the
     * tracking operations read): {orderNumber, customer, mobile, created, cancelled, cartItems,
     * totalPrice, paymentType, storeId, nric, address, orderType, orderDate, status}. A session's token must be one the account
     * operations gave ("tokens" of the data); a guest (no token) gives the code sent to its mobile.
     * Cash orders are placed, card orders wait for their payment authentication.
     */
    private static Object confirm(StandInServer s, StandInServer.Call call) throws StandInServer.Failure {
        ObjectNode cart = priced(s, cart(call));
        String customer = null;
        if (call.token != null) {
            customer = s.data.with("tokens").path(call.token).asText(null);
            if (customer == null) {
                throw new StandInServer.Failure(NOT_LOGGED_IN, "Not logged in");
            }
        } else {
            String mobile = call.param("mobileNumber");
            // A code is good for one try.
            String code = mobile == null ? null : guestCodes.remove(mobile);
            if (code == null || !code.equals(call.param("verificationCode"))) {
                throw new StandInServer.Failure(OTP_AUTHENTICATION_FAIL, "Wrong verification code");
            }
        }
        promoted(s, cart, customer);
        int paymentType = call.param("paymentType") == null ? CASH : Integer.parseInt(call.param("paymentType"));
        if (paymentType == CASH && call.token != null && Boolean.TRUE.equals(cashlessSessions.get(call.token))) {
            throw new StandInServer.Failure(-1, "This session pays cashless");
        }
        int number = 1000;
        for (JsonNode order : s.list("orders")) {
            number = Math.max(number, order.path("orderNumber").asInt());
        }
        ObjectNode order = s.list("orders").addObject();
        order.put("orderNumber", String.valueOf(number + 1));
        order.put("customer", customer);
        order.put("mobile", call.param("mobileNumber"));
        order.put("created", System.currentTimeMillis());
        order.put("cancelled", false);
        order.set("cartItems", cart.path("cartItems"));
        order.put("totalPrice", total(cart));
        order.put("paymentType", paymentType);
        order.put("storeId", call.param("storeId"));
        order.put("nric", call.param("nric"));
        // The delivery the customer chose: the address, IMM or ADV and the time the order is for.
        order.set("address", call.json("address"));
        order.put("orderType", call.param("orderType"));
        order.put("orderDate", call.param("orderDate") == null ? order.path("created").asLong() : Long.parseLong(call.param("orderDate")));
        order.put("status", paymentType == CREDIT_CARD ? AWAITING_AUTHENTICATION : PLACED);
        if (customer != null) {
            // The applied promotion is used up by the order.
            s.data.with("appliedPromotions").remove(customer);
        }
        ObjectNode result = order.deepCopy();
        result.put("status", status(order));
        return result;
    }

    /** A card order awaits its authentication; a placed one follows its age as tracking shows it. */
    private static String status(ObjectNode order) {
        if (order.path("status").asText().equals(AWAITING_AUTHENTICATION)) {
            return AWAITING_AUTHENTICATION;
        }
        switch (TrackingOps.status(order, System.currentTimeMillis())) {
            case TrackingOps.RECEIVED:
                return "RECEIVED";
            case TrackingOps.IN_PROGRESS:
                return "IN_PROGRESS";
            case TrackingOps.IN_TRANSIT:
                return "IN_TRANSIT";
            case TrackingOps.DELIVERED:
                return "DELIVERED";
            default:
                return "CANCELLED";
        }
    }
}
