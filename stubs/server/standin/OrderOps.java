package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's order operations: carts priced from the menu (menu.json when there is one,
 * else the unit prices the cart lines carry), guest one-time codes, checkout into orders with a
 * number and a status that follows their age, the click-ring-win entitlement and the delivery time
 * slots.
 */
public final class OrderOps {

    /** Payment methods (the app's MarketUtils.PaymentMethod codes) that are paid by card. */
    private static final int CREDIT_CARD = 5;
    private static final int OTP_AUTHENTICATION_FAIL = -5002;
    private static final int UNKNOWN_ORDER = -3001;
    /** A cart at least this total plays click-ring-win. */
    private static final BigDecimal CRW_MINIMUM = new BigDecimal("10");

    private static final SecureRandom random = new SecureRandom();
    /** Mobile number to the one-time code sent to it. */
    private static final Map<String, String> guestCodes = new HashMap<>();
    /** Order number to the order. */
    private static final Map<String, ObjectNode> orders = new LinkedHashMap<>();
    /** Product code to its menu entry, when the menu is there. */
    private static final Map<String, JsonNode> menu = new HashMap<>();
    private static int lastOrderNumber = 1000;

    private OrderOps() {
    }

    /** The one-time code last sent to the mobile number (as a phone would show it). */
    public static synchronized String guestCode(String mobile) {
        return guestCodes.get(mobile);
    }

    static void register(StandInServer s) {
        loadMenu(s);
        s.register("sendGuestOrderCode", call -> {
            String mobile = call.param("mobile");
            if (mobile == null || mobile.isEmpty()) {
                throw new StandInServer.Failure(-1, "No mobile number");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (OrderOps.class) {
                guestCodes.put(mobile, code);
            }
            System.out.println("[standin] guest order code for " + mobile + ": " + code);
            return null;
        });
        s.register("priceCart", call -> priced(s, cart(call)));
        s.register("confirmOrder", call -> confirm(s, call));
        s.register("submitAuthenticatedOrder", call -> {
            ObjectNode order = order(call.param("orderNumber"));
            if (order.path("status").asText().equals("AWAITING_AUTHENTICATION")) {
                order.put("status", "PLACED");
                order.put("placedAt", System.currentTimeMillis());
            }
            ObjectNode result = s.mapper.createObjectNode();
            result.put("orderNumber", order.path("orderNumber").asText());
            result.put("status", order.path("status").asText());
            return result;
        });
        s.register("getTemporaryOrderStatus", call -> {
            ObjectNode order = order(call.param("orderNumber"));
            ObjectNode result = s.mapper.createObjectNode();
            result.put("orderNumber", order.path("orderNumber").asText());
            result.put("status", status(order));
            return result;
        });
        s.register("getTrackLastOrderNumber", call -> {
            String last = null;
            for (ObjectNode order : orders.values()) {
                if (call.token != null && call.token.equals(order.path("token").asText(null))) {
                    last = order.path("orderNumber").asText();
                }
            }
            if (last == null) {
                throw new StandInServer.Failure(UNKNOWN_ORDER, "No order");
            }
            ObjectNode result = s.mapper.createObjectNode();
            result.put("orderNumber", last);
            return result;
        });
        s.register("isEntitledCrw", call -> {
            ObjectNode result = s.mapper.createObjectNode();
            result.put("entitledCRW", total(priced(s, cart(call))).compareTo(CRW_MINIMUM) >= 0);
            return result;
        });
        s.register("getAvailableTimeSlots", call -> {
            // Quarter hours from the date given (or now), as many as asked.
            Calendar slot = Calendar.getInstance();
            if (call.param("date") != null) {
                slot.setTimeInMillis(Long.parseLong(call.param("date")));
            }
            slot.set(Calendar.SECOND, 0);
            slot.set(Calendar.MILLISECOND, 0);
            slot.add(Calendar.MINUTE, 15 - slot.get(Calendar.MINUTE) % 15);
            int count = call.param("count") == null ? 4 : Integer.parseInt(call.param("count"));
            List<String> slots = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                slots.add(String.format("%02d:%02d", slot.get(Calendar.HOUR_OF_DAY), slot.get(Calendar.MINUTE)));
                slot.add(Calendar.MINUTE, 15);
            }
            return slots;
        });
    }

    private static void loadMenu(StandInServer s) {
        JsonNode file;
        try {
            file = s.load("menu.json");
        } catch (IllegalStateException e) {
            return;
        }
        for (JsonNode product : file.path("products")) {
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

    private static ObjectNode order(String number) throws StandInServer.Failure {
        ObjectNode order = number == null ? null : orders.get(number);
        if (order == null) {
            throw new StandInServer.Failure(UNKNOWN_ORDER, "No order " + number);
        }
        return order;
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

    static BigDecimal total(ObjectNode cart) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonNode line : cart.path("cartItems")) {
            total = total.add(new BigDecimal(line.path("computedPrice").asText("0")));
        }
        return total;
    }

    /**
     * Checks the guest's code (or the session's token), prices the cart and creates the order: cash orders are placed, card orders wait for
     * their payment authentication.
     */
    private static Object confirm(StandInServer s, StandInServer.Call call) throws StandInServer.Failure {
        ObjectNode cart = priced(s, cart(call));
        if (call.token == null) {
            String mobile = call.param("mobile");
            String code = mobile == null ? null : guestCodes.get(mobile);
            if (code == null || !code.equals(call.param("verificationCode"))) {
                throw new StandInServer.Failure(OTP_AUTHENTICATION_FAIL, "Wrong verification code");
            }
            guestCodes.remove(mobile);
        }
        BigDecimal total = total(cart);
        ObjectNode order = s.mapper.createObjectNode();
        order.put("orderNumber", String.valueOf(++lastOrderNumber));
        order.put("totalPrice", total);
        order.put("paymentType", call.param("paymentType") == null ? 2 : Integer.parseInt(call.param("paymentType")));
        order.put("storeId", call.param("storeId"));
        order.put("nric", call.param("nric"));
        order.put("token", call.token);
        order.set("cart", cart);
        boolean card = order.path("paymentType").asInt() == CREDIT_CARD;
        order.put("status", card ? "AWAITING_AUTHENTICATION" : "PLACED");
        order.put("placedAt", System.currentTimeMillis());
        orders.put(order.path("orderNumber").asText(), order);
        ObjectNode result = order.deepCopy();
        result.remove("token");
        result.put("status", status(order));
        return result;
    }

    /** A placed order is received, then being prepared after a minute, then delivered after half an hour. */
    private static String status(ObjectNode order) {
        String status = order.path("status").asText();
        if (!status.equals("PLACED")) {
            return status;
        }
        long age = System.currentTimeMillis() - order.path("placedAt").asLong();
        return age < 60000 ? "RECEIVED" : age < 1800000 ? "PREPARING" : "DELIVERED";
    }
}
