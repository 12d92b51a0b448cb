package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order tracking, recent orders and favourite orders. Orders are those the order operations keep
 * (see {@link #orders}); an order's status follows its age: received for its first 5 minutes, in
 * progress until 15, in transit until 30, then delivered (a cancelled order stays cancelled). An
 * advance order (orderType ADV) ages from 30 minutes before its order date, received until then.
 * Recent orders show the order date: the time the order is for.
 */
final class TrackingOps {

    static final int RECEIVED = 100, IN_PROGRESS = 200, IN_TRANSIT = 300, DELIVERED = 400, CANCELLED = 1000;
    static final int NOT_LOGGED_IN = -1031, UNKNOWN = -1;

    private TrackingOps() {
    }

    static void register(StandInServer server) {
        Map<String, ArrayNode> favourites = new HashMap<>();
        long[] nextFavouriteId = {1};

        server.register("getTrackOrders", call -> {
            ArrayNode result = server.mapper.createArrayNode();
            for (JsonNode order : orders(server, customerOf(call))) {
                result.addObject().put("orderNumber", order.path("orderNumber").asText())
                        .put("orderStatus", status(order, System.currentTimeMillis()));
            }
            return result;
        });
        // A customer finds any of their orders whose number holds the text; anyone else only the
        // order with exactly that number.
        server.register("trackOrder", call -> {
            String number = call.param("orderNumber") == null ? "" : call.param("orderNumber").trim();
            String customer = call.token == null ? null : customer(server, call.token);
            ArrayNode result = server.mapper.createArrayNode();
            for (JsonNode order : orders(server, customer)) {
                String orderNumber = order.path("orderNumber").asText();
                if (customer != null ? orderNumber.contains(number) : orderNumber.equals(number)) {
                    result.addObject().put("orderNumber", orderNumber)
                            .put("orderStatus", status(order, System.currentTimeMillis()));
                }
            }
            return result;
        });
        server.register("getRecentOrders", call -> {
            ArrayNode recent = server.mapper.createArrayNode();
            for (JsonNode order : orders(server, customerOf(call))) {
                recent.addObject().put("orderNumber", order.path("orderNumber").asText())
                        .put("orderDate", order.path("orderDate").asLong(order.path("created").asLong()))
                        .put("orderStatus", status(order, System.currentTimeMillis()));
            }
            ObjectNode response = server.mapper.createObjectNode();
            response.set("recentOrders", recent);
            return response;
        });
        server.register("getTrackLastOrderNumber", call -> {
            List<JsonNode> orders = orders(server, customerOf(call));
            ObjectNode response = server.mapper.createObjectNode();
            response.put("orderNumber", orders.isEmpty() ? null : orders.get(0).path("orderNumber").asText());
            return response;
        });

        server.register("getFavouriteOrders", call ->
                favourites.computeIfAbsent(customerOf(call), c -> server.mapper.createArrayNode()));
        // Saves one of the customer's orders, with its lines, under a name.
        server.register("addFavouriteOrder", call -> {
            String customer = customerOf(call);
            String name = name(call);
            for (JsonNode order : orders(server, customer)) {
                if (order.path("orderNumber").asText().equals(call.param("orderNumber"))) {
                    ObjectNode favourite = favourites.computeIfAbsent(customer, c -> server.mapper.createArrayNode())
                            .addObject();
                    favourite.put("favouriteOrderId", nextFavouriteId[0]++).put("name", name);
                    favourite.set("cartItems", order.path("cartItems").deepCopy());
                    return favourite;
                }
            }
            throw new StandInServer.Failure(UNKNOWN, "No order " + call.param("orderNumber"));
        });
        server.register("renameFavouriteOrder", call -> {
            String name = name(call);
            favourite(favourites, customerOf(call), call.param("favouriteOrderId")).put("name", name);
            return null;
        });
        server.register("deleteFavouriteOrder", call -> {
            JsonNode favourite = favourite(favourites, customerOf(call), call.param("favouriteOrderId"));
            ArrayNode list = favourites.get(customerOf(call));
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) == favourite) {
                    list.remove(i);
                }
            }
            return null;
        });
    }

    /** The status an order has at the given time. */
    static int status(JsonNode order, long now) {
        if (order.path("cancelled").asBoolean()) {
            return CANCELLED;
        }
        long start = order.path("created").asLong();
        if ("ADV".equals(order.path("orderType").asText())) {
            start = Math.max(start, order.path("orderDate").asLong() - 30 * 60000);
        }
        long minutes = (now - start) / 60000;
        return minutes < 5 ? RECEIVED : minutes < 15 ? IN_PROGRESS : minutes < 30 ? IN_TRANSIT : DELIVERED;
    }

    /**
     * The customer's orders, newest first. Reads the orders the order operations (OrderOps) keep in
     * the list "orders" of the server's data: {orderNumber, customer, created (epoch ms), cancelled,
     * cartItems, orderType, orderDate (epoch ms)}.
     */
    static List<JsonNode> orders(StandInServer server, String customer) {
        List<JsonNode> orders = new ArrayList<>();
        for (JsonNode order : server.list("orders")) {
            if (customer == null || customer.equals(order.path("customer").asText(null))) {
                orders.add(order);
            }
        }
        orders.sort((a, b) -> Long.compare(b.path("created").asLong(), a.path("created").asLong()));
        return orders;
    }

    /**
     * The logged-in customer of a call. Reads the tokens the account operations (AccountOps) give at
     * login, kept in the object "tokens" of the server's data: {token: user name}.
     */
    static String customerOf(StandInServer.Call call) throws StandInServer.Failure {
        String customer = call.token == null ? null : customer(call.server(), call.token);
        if (customer == null) {
            throw new StandInServer.Failure(NOT_LOGGED_IN, "Not logged in");
        }
        return customer;
    }

    private static String customer(StandInServer server, String token) {
        return server.data.with("tokens").path(token).asText(null);
    }

    private static String name(StandInServer.Call call) throws StandInServer.Failure {
        String name = call.param("name");
        if (name == null || name.isEmpty()) {
            throw new StandInServer.Failure(UNKNOWN, "A favourite order needs a name");
        }
        return name;
    }

    private static ObjectNode favourite(Map<String, ArrayNode> favourites, String customer, String id)
            throws StandInServer.Failure {
        for (JsonNode favourite : favourites.getOrDefault(customer, new ArrayNode(null))) {
            if (favourite.path("favouriteOrderId").asText().equals(id)) {
                return (ObjectNode) favourite;
            }
        }
        throw new StandInServer.Failure(UNKNOWN, "No favourite order " + id);
    }
}
