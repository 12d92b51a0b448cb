package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The stand-in server's card operations: each customer's saved card tokens (list, delete, default)
 * and the addresses of the payment gateway's pages ({@link PaymentGateway}) through which cards are
 * added and changed; the gateway tells this side of each card.
 */
final class CardOps {

    /** The gateway code of CyberSource, the platform of the saved cards. */
    private static final int PLATFORM = 3;

    private final Map<ObjectNode, ArrayNode> tokens = new IdentityHashMap<>();

    private CardOps() {
    }

    static void register(StandInServer server) {
        CardOps ops = new CardOps();
        server.register("getCustomerTokens", call -> ops.cards(call));
        server.register("deleteCustomerToken", call -> {
            ops.remove(ops.cards(call), call.param("customerToken"));
            return null;
        });
        server.register("setDefaultToken", call -> {
            ArrayNode cards = ops.cards(call);
            ObjectNode card = ops.find(cards, call.json("token").path("customerToken").asText());
            for (JsonNode each : cards) {
                ((ObjectNode) each).put("cardDefault", each == card);
            }
            return null;
        });
        server.register("getCustomerTokenUrl", call -> ops.urls(call));
        server.register("getMyCardsUrl", call -> {
            StringBuilder html = new StringBuilder("<html><body><ul>");
            for (JsonNode card : ops.cards(call)) {
                html.append("<li>").append(card.path("maskedPan").asText()).append("</li>");
            }
            html.append("</ul><a href=\"home.html\">OK</a></body></html>");
            PaymentGateway gateway = PaymentGateway.get();
            ObjectNode result = call.server().mapper.createObjectNode();
            result.put("returnCode", StandInServer.SUCCESS);
            result.put("myCardsURL", gateway.baseUrl + "mycards?reference=" + gateway.page(html.toString()));
            return result;
        });
    }

    private ArrayNode cards(StandInServer.Call call) throws StandInServer.Failure {
        return tokens.computeIfAbsent(ProfileOps.customer(call), c -> call.server().mapper.createArrayNode());
    }

    private ObjectNode find(ArrayNode cards, String token) throws StandInServer.Failure {
        for (JsonNode card : cards) {
            if (card.path("customerToken").asText().equals(token)) {
                return (ObjectNode) card;
            }
        }
        throw new StandInServer.Failure(-1, "No card " + token);
    }

    private void remove(ArrayNode cards, String token) throws StandInServer.Failure {
        boolean wasDefault = find(cards, token).path("cardDefault").asBoolean();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).path("customerToken").asText().equals(token)) {
                cards.remove(i);
            }
        }
        if (wasDefault && cards.size() > 0) {
            ((ObjectNode) cards.get(0)).put("cardDefault", true);
        }
    }

    /** The gateway's registration and change pages, with the one-time parameters to post to them. */
    private Object urls(StandInServer.Call call) throws StandInServer.Failure {
        ArrayNode cards = cards(call);
        String token = call.param("customerToken");
        PaymentGateway gateway = PaymentGateway.get();
        ObjectNode result = call.server().mapper.createObjectNode();
        result.put("returnCode", StandInServer.SUCCESS);
        result.put("registerURL", gateway.baseUrl + "register");
        result.put("registerParameters", "reference=" + gateway.reference(card -> {
            synchronized (call.server()) {
                card.put("platformId", PLATFORM);
                card.put("cardDefault", cards.size() == 0);
                cards.add(card);
            }
        }));
        if (token != null && !token.isEmpty()) {
            ObjectNode existing = find(cards, token);
            result.put("changeURL", gateway.baseUrl + "change");
            result.put("changeParameters", "customer_token=" + token + "&reference=" + gateway.reference(card -> {
                synchronized (call.server()) {
                    existing.setAll(card);
                }
            }));
        }
        return result;
    }
}
