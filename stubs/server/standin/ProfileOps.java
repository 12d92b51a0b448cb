package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The stand-in server's profile operations: the logged-in customer's details, contact (notification)
 * channels with their verification codes, and the check of mandatory details. A code goes out as a
 * message to the channel's address (kept in {@link #sent}); the user confirms it through the link in
 * that message ({@code verifyNotificationChannel}).
 */
public final class ProfileOps {

    /**
     * The account (a CustomerInfo-shaped object, changed in place) that an auth token is logged in
     * to, or null. AccountOps, which keeps the accounts and their tokens, sets it.
     */
    public static Function<String, ObjectNode> customerOfToken = token -> null;

    /** Channels a customer may add of one type, besides the account's own e-mail address and mobile number. */
    static final int CHANNEL_LIMIT = 3;
    static final int EMAIL = 1;
    static final int SMS = 2;

    /** The messages sent, each {address, code}, oldest first. */
    public static final List<String[]> sent = new ArrayList<>();

    private static final SecureRandom random = new SecureRandom();
    private static final String[] DETAILS = {"title", "firstName", "middleName", "lastName", "nickName", "gender",
        "ethnicity", "dayOfBirth", "monthOfBirth", "yearOfBirth", "defaultPhoneNumber", "emailAddress",
        "preferredLanguage", "preferredNotification", "receivePromotions", "customerOptin", "privacyInfo",
        "contentRevisions", "touAcceptanceDate", "invoiceInformation"};
    private static final String[] MANDATORY = {"firstName", "lastName", "emailAddress", "defaultPhoneNumber"};

    private final Map<Long, String> codes = new HashMap<>();
    private long nextChannelId = 1;

    private ProfileOps() {
    }

    static void register(StandInServer server) {
        ProfileOps ops = new ProfileOps();
        server.register("saveCustomer", call -> ops.saveCustomer(call));
        server.register("checkMandatoryDetails", call -> ops.checkMandatoryDetails(call));
        server.register("getNotificationChannels", call -> ops.channels(call));
        server.register("addNotificationChannel", call -> ops.addChannel(call));
        server.register("requestVerificationCode", call -> ops.requestCode(call));
        server.register("sendVerificationCode", call -> ops.sendCode(call));
        server.register("verifyNotificationChannel", call -> ops.verify(call));
    }

    /** The logged-in customer, or the failure that the request has no session. */
    static ObjectNode customer(StandInServer.Call call) throws StandInServer.Failure {
        ObjectNode customer = call.token == null ? null : customerOfToken.apply(call.token);
        if (customer == null) {
            throw new StandInServer.Failure(-1004, "Not logged in");
        }
        // The app's registration sends the list as null: no channels yet.
        if (customer.path("notificationChannelList").isNull()) {
            customer.remove("notificationChannelList");
        }
        return customer;
    }

    /** The last code sent to an address, or null. */
    public static String lastCode(String address) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0].equals(address)) {
                return sent.get(i)[1];
            }
        }
        return null;
    }

    private Object saveCustomer(StandInServer.Call call) throws StandInServer.Failure {
        ObjectNode customer = customer(call);
        JsonNode changed = call.json("customer");
        for (String field : DETAILS) {
            if (changed != null && changed.has(field)) {
                JsonNode value = changed.get(field);
                if (field.equals("emailAddress") && !value.asText().equals(customer.path(field).asText())) {
                    customer.put("isEmailAddressVerified", false);
                } else if (field.equals("defaultPhoneNumber") && !value.asText().equals(customer.path(field).asText())) {
                    customer.put("isDefaultPhoneNumberVerified", false);
                }
                customer.set(field, value);
            }
        }
        return null;
    }

    private Object checkMandatoryDetails(StandInServer.Call call) throws StandInServer.Failure {
        JsonNode details = call.json("customer");
        if (details == null) {
            details = customer(call);
        }
        boolean missing = false;
        for (String field : MANDATORY) {
            missing |= details.path(field).asText("").trim().isEmpty();
        }
        ObjectNode result = call.server().mapper.createObjectNode();
        result.put("returnCode", StandInServer.SUCCESS);
        result.put("isMandatoryFieldsMissing", missing);
        return result;
    }

    private Object channels(StandInServer.Call call) throws StandInServer.Failure {
        ObjectNode result = call.server().mapper.createObjectNode();
        result.put("returnCode", StandInServer.SUCCESS);
        ObjectNode customer = customer(call);
        ownChannel(customer, EMAIL);
        ownChannel(customer, SMS);
        result.set("notificationChannelList", customer.withArray("notificationChannelList"));
        return result;
    }

    private Object addChannel(StandInServer.Call call) throws StandInServer.Failure {
        ObjectNode customer = customer(call);
        int type = Integer.parseInt(call.param("channelType"));
        String value = call.param("value");
        if ((type != EMAIL && type != SMS) || value == null || value.isBlank()) {
            throw new StandInServer.Failure(-1, "No channel given");
        }
        if (value.equals(ownValue(customer, type))) {
            throw new StandInServer.Failure(-1011, "Channel already exists");
        }
        int ofType = 0;
        for (JsonNode channel : customer.withArray("notificationChannelList")) {
            if (channel.path("channelType").asInt() == type && !channel.path("channelValue").asText().equals(ownValue(customer, type))) {
                ofType++;
                if (channel.path("channelValue").asText().equals(value)) {
                    throw new StandInServer.Failure(-1011, "Channel already exists");
                }
            }
        }
        if (ofType >= CHANNEL_LIMIT) {
            throw new StandInServer.Failure(-1031, "Channel limit reached");
        }
        ObjectNode channel = addChannel(customer, type, value);
        ObjectNode result = call.server().mapper.createObjectNode();
        result.put("returnCode", StandInServer.SUCCESS);
        result.put("channelId", channel.path("channelId").asLong());
        return result;
    }

    private ObjectNode addChannel(ObjectNode customer, int type, String value) {
        ObjectNode channel = customer.withArray("notificationChannelList").addObject();
        channel.put("channelId", nextChannelId++);
        channel.put("channelType", type);
        channel.put("channelValue", value);
        channel.put("verified", false);
        channel.put("expired", false);
        return channel;
    }

    private Object requestCode(StandInServer.Call call) throws StandInServer.Failure {
        send(channel(customer(call), Long.parseLong(call.param("channelId"))));
        return null;
    }

    /**
     * Sends a code again to the customer's latest unverified channel of a type: an added one, or the
     * account's own e-mail address or phone number (added as a channel when new).
     */
    private Object sendCode(StandInServer.Call call) throws StandInServer.Failure {
        ObjectNode customer = customer(call);
        int type = Integer.parseInt(call.param("channelType"));
        ObjectNode channel = null;
        if (type == EMAIL || type == SMS) {
            channel = ownChannel(customer, type);
            for (JsonNode each : customer.withArray("notificationChannelList")) {
                if (each.path("channelType").asInt() == type && !each.path("verified").asBoolean()) {
                    channel = (ObjectNode) each;
                }
            }
        }
        if (channel == null) {
            throw new StandInServer.Failure(-1, "No channel of type " + type);
        }
        send(channel);
        return null;
    }

    /** The account's own e-mail address or mobile number (channel type), or "" when it has none. */
    private static String ownValue(ObjectNode customer, int type) {
        return customer.path(type == EMAIL ? "emailAddress" : "defaultPhoneNumber").asText("");
    }

    /**
     * The channel of the account's own e-mail address or mobile number, added when new and verified
     * with the account; null when the account has none.
     */
    private ObjectNode ownChannel(ObjectNode customer, int type) {
        String value = ownValue(customer, type);
        if (value.isEmpty()) {
            return null;
        }
        ObjectNode found = null;
        for (JsonNode channel : customer.withArray("notificationChannelList")) {
            if (channel.path("channelType").asInt() == type && channel.path("channelValue").asText().equals(value)) {
                found = (ObjectNode) channel;
            }
        }
        if (found == null) {
            found = addChannel(customer, type, value);
        }
        if (customer.path(type == EMAIL ? "isEmailAddressVerified" : "isDefaultPhoneNumberVerified").asBoolean()) {
            found.put("verified", true);
        }
        return found;
    }

    private Object verify(StandInServer.Call call) throws StandInServer.Failure {
        ObjectNode customer = customer(call);
        ObjectNode channel = channel(customer, Long.parseLong(call.param("channelId")));
        String code = codes.get(channel.path("channelId").asLong());
        if (code == null || !code.equals(call.param("code"))) {
            throw new StandInServer.Failure(-1, "Wrong code");
        }
        codes.remove(channel.path("channelId").asLong());
        channel.put("verified", true);
        String value = channel.path("channelValue").asText();
        if (channel.path("channelType").asInt() == EMAIL && value.equals(customer.path("emailAddress").asText())) {
            customer.put("isEmailAddressVerified", true);
        } else if (channel.path("channelType").asInt() == SMS && value.equals(customer.path("defaultPhoneNumber").asText())) {
            customer.put("isDefaultPhoneNumberVerified", true);
        }
        return null;
    }

    private static ObjectNode channel(ObjectNode customer, long id) throws StandInServer.Failure {
        for (JsonNode channel : (ArrayNode) customer.withArray("notificationChannelList")) {
            if (channel.path("channelId").asLong() == id) {
                return (ObjectNode) channel;
            }
        }
        throw new StandInServer.Failure(-1, "No channel " + id);
    }

    private void send(ObjectNode channel) throws StandInServer.Failure {
        if (channel.path("verified").asBoolean()) {
            throw new StandInServer.Failure(-1, "Channel already verified");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(channel.path("channelId").asLong(), code);
        sent.add(new String[] {channel.path("channelValue").asText(), code});
    }
}
