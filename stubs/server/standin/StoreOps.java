package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's store operations: the stores of stores.json (hours, services, the postal
 * sectors each delivers to, blocked advance-order slots), the delivery store of an address and time,
 * a store's delivery slots, and each customer's saved addresses (kept per auth token).
 */
final class StoreOps {

    static final int ADDRESS_OUT_OF_BOUND = -4005;
    static final int INVALID_ADDRESS = -1200;
    static final int AUTHORIZATION_FAILED = -1031;
    /** Address field codes of the app (MarketUtils.AddressField2). */
    static final int ZIPCODE = 12;

    static final int STATUS_OPEN = 1;
    static final int STATUS_CLOSED = 2;

    private final StandInServer server;
    private final JsonNode seed;
    private final ZoneOffset zone;
    /** E-mails left for addresses outside every delivery area, with the address. */
    final Map<String, JsonNode> outOfAreaEmails = new HashMap<>();

    private StoreOps(StandInServer server) {
        this.server = server;
        this.seed = server.load("stores.json");
        this.zone = ZoneOffset.of(seed.path("timeZone").asText("+08:00"));
    }

    static void register(StandInServer server) {
        StoreOps ops = new StoreOps(server);
        server.register("getDeliveryStore", ops::getDeliveryStore);
        server.register("getBlockedSlots", ops::getBlockedSlots);
        server.register("getAvailableTimeSlots", ops::getAvailableTimeSlots);
        server.register("getStores", call -> ops.getStores());
        server.register("addAddress", ops::addAddress);
        server.register("updateAddress", ops::updateAddress);
        server.register("saveOutOfAreaEmail", ops::saveOutOfAreaEmail);
    }

    /** The store that delivers to the address, with its state at the order time. */
    private Object getDeliveryStore(StandInServer.Call call) throws StandInServer.Failure {
        String postalCode = postalCode(call.json("address"));
        JsonNode store = storeFor(postalCode);
        ZonedDateTime orderTime = Instant.ofEpochMilli(Long.parseLong(call.param("orderDate"))).atZone(zone);
        boolean advance = "1".equals(call.param("advanceOrder"));

        boolean open = isOpen(store, orderTime.toLocalTime())
                && !(advance && (orderTime.isBefore(ZonedDateTime.now(zone)) || isBlocked(store, orderTime.toLocalTime())));
        int dayPart = dayPart(orderTime.toLocalTime());

        ObjectNode info = server.mapper.createObjectNode();
        info.put("storeNumber", store.path("storeNumber").asText());
        info.put("storeStatus", open ? STATUS_OPEN : STATUS_CLOSED);
        info.put("estimatedDeliveryTime", store.path("estimatedDeliveryTime").asInt());
        info.put("largeOrderThreshold", store.path("largeOrderThreshold").asInt());
        info.put("storeDayPart", dayPart);
        info.put("basicDayPart", dayPart);
        info.put("storeEdt", closingTime(store, orderTime));
        info.put("storeOnHoldReasonID", 0);

        ObjectNode response = server.mapper.createObjectNode();
        response.put("returnCode", StandInServer.SUCCESS);
        response.put("addressPointId", Long.parseLong(postalCode));
        response.set("storeInfo", info);
        response.set("unavailableProductInfo", store.path("unavailableProducts"));
        return response;
    }

    /** The slots that advance orders can't book: of the address's store, or of every store. */
    private Object getBlockedSlots(StandInServer.Call call) throws StandInServer.Failure {
        ArrayNode slots = server.mapper.createArrayNode();
        if ("true".equals(call.param("advanceOrder"))) {
            JsonNode address = call.json("address");
            for (JsonNode store : seed.path("stores")) {
                if (address == null || store == storeFor(postalCode(address))) {
                    for (JsonNode slot : store.path("blockedSlots")) {
                        slots.add(((ObjectNode) slot.deepCopy()).put("storeNumber", store.path("storeNumber").asText()));
                    }
                }
            }
        }
        ObjectNode response = server.mapper.createObjectNode();
        response.put("returnCode", StandInServer.SUCCESS);
        response.set("blockedSlots", slots);
        return response;
    }

    /**
     * The delivery slots of the store (the first store number of items) from its opening hours: each
     * half hour from the date (or now) for a day while the store is open, as many as count asks (all
     * when none), in UTC ISO form. Blocked slots are the app's to leave out (getBlockedSlots).
     */
    private Object getAvailableTimeSlots(StandInServer.Call call) throws StandInServer.Failure {
        JsonNode items = call.json("items");
        JsonNode store = null;
        for (JsonNode candidate : seed.path("stores")) {
            if (items != null && candidate.path("storeNumber").asText().equals(items.path(0).asText())) {
                store = candidate;
            }
        }
        if (store == null) {
            throw new StandInServer.Failure(-1, "No such store");
        }
        ZonedDateTime from = call.param("date") == null ? ZonedDateTime.now(zone)
                : Instant.ofEpochMilli(Long.parseLong(call.param("date"))).atZone(zone);
        int count = call.param("count") == null ? Integer.MAX_VALUE : Integer.parseInt(call.param("count"));
        ZonedDateTime slot = from.truncatedTo(ChronoUnit.HOURS);
        while (slot.isBefore(from)) {
            slot = slot.plusMinutes(30);
        }
        ArrayNode slots = server.mapper.createArrayNode();
        for (ZonedDateTime end = slot.plusDays(1); slot.isBefore(end) && slots.size() < count; slot = slot.plusMinutes(30)) {
            if (isOpen(store, slot.toLocalTime())) {
                slots.add(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").format(slot.withZoneSameInstant(ZoneOffset.UTC)));
            }
        }
        return slots;
    }

    /** The stores as the store locator shows them. */
    private Object getStores() {
        ArrayNode stores = server.mapper.createArrayNode();
        for (JsonNode store : seed.path("stores")) {
            ObjectNode location = stores.addObject();
            location.put("storeNumber", store.path("storeNumber").asText());
            location.put("storeName", store.path("storeName").asText());
            location.put("telephone", store.path("telephone").asText());
            location.put("latitude", store.path("latitude").asDouble());
            location.put("longitude", store.path("longitude").asDouble());
            location.set("storeAddressLines", store.path("addressLines"));
            String hours = store.path("open").asText() + " - " + store.path("close").asText();
            location.putArray("operatingHoursLines").add(hours);
            ArrayNode services = location.putArray("storeLocationServiceInfos");
            for (JsonNode service : store.path("services")) {
                ObjectNode serviceInfo = services.addObject();
                serviceInfo.putObject("storeServiceInfo").put("serviceName", service.asText());
                serviceInfo.putArray("serviceOperatingHours").add(hours);
            }
        }
        return stores;
    }

    /** Saves a new address of the customer under its address type (which must be free). */
    private Object addAddress(StandInServer.Call call) throws StandInServer.Failure {
        ArrayNode saved = savedAddresses(call);
        JsonNode address = valid(call.json("address"));
        if (find(saved, address.path("addressType").asInt()) >= 0) {
            throw new StandInServer.Failure(INVALID_ADDRESS, "Address type in use");
        }
        saved.add(address);
        return null;
    }

    /** Replaces the customer's address of the same address type. */
    private Object updateAddress(StandInServer.Call call) throws StandInServer.Failure {
        ArrayNode saved = savedAddresses(call);
        JsonNode address = valid(call.json("address"));
        int index = find(saved, address.path("addressType").asInt());
        if (index < 0) {
            throw new StandInServer.Failure(INVALID_ADDRESS, "No such address");
        }
        saved.set(index, address);
        return null;
    }

    /** Keeps the e-mail left for an address outside every delivery area, to tell when it is served. */
    private Object saveOutOfAreaEmail(StandInServer.Call call) throws StandInServer.Failure {
        String email = call.param("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StandInServer.Failure(-1, "Invalid e-mail");
        }
        outOfAreaEmails.put(email, call.json("address"));
        return null;
    }

    private ArrayNode savedAddresses(StandInServer.Call call) throws StandInServer.Failure {
        if (call.token == null) {
            throw new StandInServer.Failure(AUTHORIZATION_FAILED, "Not logged in");
        }
        return server.addresses(call.token);
    }

    /** The address, when it has a valid postal code (it may lie outside every delivery area). */
    private static JsonNode valid(JsonNode address) throws StandInServer.Failure {
        postalCode(address);
        return address;
    }

    private static int find(ArrayNode saved, int addressType) {
        for (int i = 0; i < saved.size(); i++) {
            if (saved.get(i).path("addressType").asInt() == addressType) {
                return i;
            }
        }
        return -1;
    }

    /** The six-digit postal code of the address's zip-code field. */
    static String postalCode(JsonNode address) throws StandInServer.Failure {
        if (address != null) {
            for (JsonNode field : address.path("addressFields")) {
                if (field.path("addressFieldCode").asInt() == ZIPCODE) {
                    for (JsonNode alias : field.path("aliases")) {
                        String value = alias.path("value").asText("").trim();
                        if (value.matches("\\d{6}")) {
                            return value;
                        }
                    }
                }
            }
        }
        throw new StandInServer.Failure(INVALID_ADDRESS, "No valid postal code");
    }

    /** The store whose delivery area holds the postal code's sector (its first two digits). */
    private JsonNode storeFor(String postalCode) throws StandInServer.Failure {
        String sector = postalCode.substring(0, 2);
        for (JsonNode store : seed.path("stores")) {
            for (JsonNode covered : store.path("postalSectors")) {
                if (covered.asText().equals(sector)) {
                    return store;
                }
            }
        }
        throw new StandInServer.Failure(ADDRESS_OUT_OF_BOUND, "Outside every delivery area");
    }

    private static boolean isOpen(JsonNode store, LocalTime time) {
        return !time.isBefore(time(store.path("open").asText())) && minutes(time) < minutes(store.path("close").asText());
    }

    private static boolean isBlocked(JsonNode store, LocalTime time) {
        for (JsonNode slot : store.path("blockedSlots")) {
            if (!time.isBefore(time(slot.path("from").asText())) && time.isBefore(time(slot.path("to").asText()))) {
                return true;
            }
        }
        return false;
    }

    /** The daypart at the time: breakfast from its start to its end, the other one else. */
    private int dayPart(LocalTime time) {
        for (JsonNode part : seed.path("dayparts")) {
            LocalTime from = time(part.path("from").asText());
            LocalTime to = time(part.path("to").asText());
            boolean inside = from.isBefore(to) ? !time.isBefore(from) && time.isBefore(to)
                    : !time.isBefore(from) || time.isBefore(to);
            if (inside) {
                return part.path("dayPart").asInt();
            }
        }
        return -1;
    }

    /** The store's closing time on the order's day, in UTC ISO form. */
    private static String closingTime(JsonNode store, ZonedDateTime orderTime) {
        ZonedDateTime close = orderTime.truncatedTo(ChronoUnit.DAYS).plusMinutes(minutes(store.path("close").asText()));
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").format(close.withZoneSameInstant(ZoneOffset.UTC));
    }

    private static LocalTime time(String text) {
        return text.equals("24:00") ? LocalTime.MAX : LocalTime.parse(text);
    }

    private static int minutes(String text) {
        String[] parts = text.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static int minutes(LocalTime time) {
        return time.getHour() * 60 + time.getMinute();
    }
}
