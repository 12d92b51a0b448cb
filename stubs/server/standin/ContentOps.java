package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import javax.imageio.ImageIO;

/**
 * Settings, maintenance zones, advertisements (and their images), follow-us links and static pages. The system property
 * {@code standin.maintenance} (a zone name such as FULL_SYSTEM) puts that zone into maintenance at start.
 */
final class ContentOps {

    private ContentOps() {
    }

    static void register(StandInServer server) {
        String zone = System.getProperty("standin.maintenance");
        if (zone != null && !zone.isEmpty()) {
            setMaintenance(server, zone);
        }
        server.register("getSettings", call -> {
            ArrayNode settings = server.mapper.createArrayNode();
            // A value that is a path ("/account/...") names a page of this server.
            server.data.with("settings").fields().forEachRemaining(e -> settings.addObject().put("key", e.getKey())
                    .put("value", e.getValue().asText().startsWith("/") ? server.address(e.getValue().asText()) : e.getValue().asText()));
            return settings;
        });
        server.register("getMaintenanceZones", call -> server.list("maintenanceZones"));
        server.register("getAdvertisements", call -> withImageUrls(server.list("advertisements")));
        server.register("getLeftBottomAdvertisements", call -> withImageUrls(server.list("leftBottomAdvertisements")));
        server.register("getFollowUsLinks", call -> server.list("followUsLinks"));
        JsonNode pages = server.load("content.json").path("staticPages");
        // The pages in the language asked for, else in English.
        server.register("getStaticPages", call -> pages.has(language(call.locale))
                ? pages.get(language(call.locale)) : pages.get("en"));
        JsonNode served = server.load("content.json").path("pages");
        // The pages that settings name by a path under /pages/, such as the PDPA consent page.
        server.serve("/pages/", exchange -> {
            JsonNode page = served.path(exchange.getRequestURI().getPath().substring("/pages/".length()));
            PaymentGateway.answer(exchange, page.isMissingNode() ? 404 : 200, "text/html", "<html><body>" + page.asText() + "</body></html>");
        });
    }

    private static String language(String languageTag) {
        return languageTag.split("[-_]")[0];
    }

    /**
     * The ads with their image paths made into addresses of this server's images.
     */
    private static ArrayNode withImageUrls(ArrayNode ads) throws StandInServer.Failure {
        ArrayNode copy = ads.deepCopy();
        try {
            URI base = URI.create(StandInServer.baseUrl());
            for (JsonNode ad : copy) {
                ((ObjectNode) ad).put("imageUrl", base.resolve("/" + ad.path("imageUrl").asText()).toString());
            }
        } catch (IOException e) {
            throw new StandInServer.Failure(-1, e.getMessage());
        }
        return copy;
    }

    /**
     * Serves /images/<name>.png: a small image of one colour, the colour taken from the name.
     */
    static void serveImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 64, 32);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** Puts a zone into maintenance with the message that the maintenance screen shows. */
    static void setMaintenance(StandInServer server, String zone) {
        ObjectNode info = server.list("maintenanceZones").addObject();
        info.put("zone", zone);
        info.put("field_1", "<b>" + server.data.path("maintenanceMessage").asText() + "</b>");
        info.put("field_2", server.data.path("maintenanceInstructions").asText());
        info.put("field_3", server.data.path("maintenanceFooter").asText());
        if ("FULL_SYSTEM".equals(zone)) {
            server.data.with("settings").put("custom.sys.maintain.info.m4d", "true");
        }
    }
}
