package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The store locator's stores, the company's other apps and the contact-us feedback, seeded from
 * info.json. Feedback needs a name, an e-mail address, a phone number and a message, and the code of
 * a captcha the server gave; it is kept in the list "feedback" of the server's data. Captchas are
 * those the account operations (AccountOps) hand out, kept in the object "captchas" of the server's
 * data: {hash: code}.
 */
final class InfoOps {

    static final String FEEDBACK = "feedback";
    static final int CAPTCHA_FAILED = -10000, MISSING_FIELD = -1;

    private InfoOps() {
    }

    static void register(StandInServer server) {
        JsonNode info = server.load("info.json");
        server.register("getStoreLocations", call -> info.path("storeLocations"));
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
}
