package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The offer wallet, seeded from offers.json: an offer is shown and can be applied from its first to
 * its last valid day (in the market's time zone), once per customer. An applied offer is the
 * customer's promotion for the order until checkout: see {@link #appliedPromotion}.
 */
final class OfferOps {

    static final int OFFER_EXPIRED = -7003, OFFER_USED = -7004;
    static final ZoneId ZONE = ZoneId.of("Asia/Singapore");

    private OfferOps() {
    }

    static void register(StandInServer server) {
        JsonNode offers = server.load("offers.json").path("offers");

        // The offers are open to all, guests included; applying one needs a log-in.
        server.register("getOfferWallet", call -> {
            ArrayNode current = server.mapper.createArrayNode();
            for (JsonNode offer : offers) {
                if (isValid(offer, LocalDate.now(ZONE))) {
                    current.add(asWalletOffer(server, offer));
                }
            }
            return current;
        });
        server.register("applyOfferWalletPromo", call -> {
            String customer = TrackingOps.customerOf(call);
            JsonNode offer = null;
            for (JsonNode o : offers) {
                if (o.path("promotionId").asText().equals(call.param("promotionId"))) {
                    offer = o;
                }
            }
            if (offer == null || !isValid(offer, LocalDate.now(ZONE))) {
                throw new StandInServer.Failure(OFFER_EXPIRED, "Offer not valid");
            }
            ArrayNode used = server.data.with("usedOffers").withArray(customer);
            for (JsonNode id : used) {
                if (id.asInt() == offer.path("promotionId").asInt()) {
                    throw new StandInServer.Failure(OFFER_USED, "Offer already used");
                }
            }
            used.add(offer.path("promotionId").asInt());
            ObjectNode applied = server.mapper.createObjectNode();
            applied.put("promotionId", offer.path("promotionId").asInt());
            applied.put("discount", offer.path("discount").decimalValue());
            server.data.with("appliedPromotions").set(customer, applied);
            return applied;
        });
    }

    static boolean isValid(JsonNode offer, LocalDate day) {
        return !day.isBefore(LocalDate.parse(offer.path("validFrom").asText()))
                && !day.isAfter(LocalDate.parse(offer.path("validTo").asText()));
    }

    private static ObjectNode asWalletOffer(StandInServer server, JsonNode offer) {
        ObjectNode wallet = offer.deepCopy();
        wallet.put("validFrom", LocalDate.parse(offer.path("validFrom").asText()).atStartOfDay(ZONE)
                .toInstant().toEpochMilli());
        wallet.put("validTo", LocalDate.parse(offer.path("validTo").asText()).plusDays(1).atStartOfDay(ZONE)
                .toInstant().toEpochMilli() - 1);
        return wallet;
    }

    /**
     * The promotion the customer applied to the order, {promotionId, discount}, or null: the order
     * operations (OrderOps) take its discount off the cart's total and clear it at checkout
     * ({@code server.data.with("appliedPromotions").remove(customer)}).
     */
    static JsonNode appliedPromotion(StandInServer server, String customer) {
        return server.data.with("appliedPromotions").get(customer);
    }
}
