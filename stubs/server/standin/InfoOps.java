package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The store locator's stores (the ordering stores of stores.json), the company's other apps
 * (info.json) and the contact-us feedback. Feedback needs a name, an e-mail address, a phone number
 * and a message, and the code of a captcha the server gave; it is kept in the list "feedback" of the
 * server's data. Captchas are those the account operations (AccountOps) hand out, kept in the object
 * "captchas" of the server's data: {hash: code}.
 */
final class InfoOps {

    static final String FEEDBACK = "feedback";
    static final int CAPTCHA_FAILED = -10000, MISSING_FIELD = -1;

    private InfoOps() {
    }

    static void register(StandInServer server) {
        JsonNode info = server.load("info.json");
        JsonNode stores = server.load("stores.json").path("stores");
        server.register("getStoreLocations", call -> locations(server, stores));
        server.register("getMobileApplications", call -> info.path("mobileApplications"));
        server.register("sendFeedback", call -> {
            for (String field : new String[] {"senderName", "senderEmail", "phoneNumber", "message"}) {
                if (call.param(field) == null || call.param(field).trim().isEmpty()) {
                    throw new StandInServer.Failure(MISSING_FIELD, "Missing " + field);
                }
            }
            String hash = call.param("captchaHash");
            if (hash == null || !server.data.with("captchas").path(hash).asText("").equalsIgnoreCase(
                    call.param("captchaCode"))) {
                throw new StandInServer.Failure(CAPTCHA_FAILED, "Wrong captcha");
            }
            // A captcha serves one message only.
            server.data.with("captchas").remove(hash);
            ObjectNode feedback = server.list(FEEDBACK).addObject();
            for (String field : new String[] {"feedbackType", "senderName", "senderEmail", "postalAddress", "phoneNumber",
                    "subject", "message"}) {
                feedback.put(field, call.param(field));
            }
            return StandInServer.SUCCESS;
        });
    }

    /** The ordering stores (stores.json) as the locator shows them: each service open the store's hours. */
    private static ArrayNode locations(StandInServer server, JsonNode stores) {
        ArrayNode locations = server.mapper.createArrayNode();
        for (JsonNode store : stores) {
            String hours = store.path("open").asText() + "-" + store.path("close").asText();
            ObjectNode location = locations.addObject();
            for (String field : new String[] {"storeNumber", "storeName", "latitude", "longitude", "telephone"}) {
                location.set(field, store.get(field));
            }
            location.put("imageUrl", "images/store_" + store.path("storeNumber").asText() + ".png");
            location.set("storeAddressLines", store.path("addressLines"));
            location.putArray("operatingHoursLines").add("Mon-Sun " + hours);
            ArrayNode services = location.putArray("storeLocationServiceInfos");
            for (JsonNode service : store.path("services")) {
                ObjectNode serviceInfo = services.addObject();
                serviceInfo.putObject("storeServiceInfo").set("serviceName", service);
                serviceInfo.putArray("serviceOperatingHours").add(hours);
            }
        }
        return locations;
    }
}
