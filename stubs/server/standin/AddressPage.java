package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.LinkedHashMap;

/**
 * Stand-in for the outside address service (APA) whose page the app's address screen frames (the
 * setting {@code apa.mobile.iframe.url}, served under {@code /apa/} on the stand-in server's port).
 * GET: a page with the address fields; it fills them from the app's message 1 and, on message 5,
 * posts them back here and hands the answer to the app's frame. POST: the fields (f + field code)
 * become the answer message {@code {"ResultCode": 1, "Body": "<address JSON>"}}, the address being
 * its fields and the stores (of stores.json) that deliver to its postal code's sector;
 * {@code ResultCode} 0 when it has no six-digit postal code.
 */
final class AddressPage {

    private static final String PAGE = """
            <!DOCTYPE html>
            <html>
            <body>
            <form id="address">
            <input name="f13" placeholder="Block">
            <input name="f16" placeholder="House number">
            <input name="f9" placeholder="Street">
            <input name="f15" placeholder="Unit">
            <input name="f2" placeholder="Building">
            <input name="f12" placeholder="Postal code">
            </form>
            <script>
            var form = document.getElementById('address');
            window.addEventListener('message', function (event) {
                var message = JSON.parse(event.data);
                if (message.MessageType == 1 && message.Body) {
                    message.Body.addressElements.forEach(function (field) {
                        var input = form.elements['f' + field.addressFieldCode];
                        if (input) input.value = field.aliases[0].value;
                    });
                } else if (message.MessageType == 5) {
                    var request = new XMLHttpRequest();
                    request.open('POST', location.pathname);
                    request.onload = function () { event.source.postMessage(request.responseText, '*'); };
                    request.send(new URLSearchParams(new FormData(form)));
                }
            });
            </script>
            </body>
            </html>
            """;

    private final StandInServer server;
    private final JsonNode stores;

    private AddressPage(StandInServer server) {
        this.server = server;
        this.stores = server.load("stores.json").path("stores");
    }

    static void register(StandInServer server) {
        server.serve("/apa/", new AddressPage(server)::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = PAGE;
        String type = "text/html";
        if ("POST".equals(exchange.getRequestMethod())) {
            text = server.mapper.writeValueAsString(answer(form(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8))));
            type = "application/json";
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private ObjectNode answer(Map<String, String> form) throws IOException {
        ObjectNode address = server.mapper.createObjectNode();
        ArrayNode elements = address.putArray("addressElements");
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().matches("f\\d+") && !field.getValue().isBlank()) {
                ObjectNode element = elements.addObject().put("addressFieldCode", Integer.parseInt(field.getKey().substring(1)));
                element.putArray("aliases").addObject().put("aliasCode", 0).put("value", field.getValue().trim());
            }
        }
        String postalCode = form.getOrDefault("f" + StoreOps.ZIPCODE, "").trim();
        ArrayNode delivering = address.putArray("stores");
        for (JsonNode store : stores) {
            for (JsonNode sector : store.path("postalSectors")) {
                if (postalCode.matches("\\d{6}") && postalCode.startsWith(sector.asText())) {
                    delivering.add(store.path("storeNumber").asText());
                }
            }
        }
        ObjectNode message = server.mapper.createObjectNode();
        message.put("ResultCode", postalCode.matches("\\d{6}") ? 1 : 0);
        message.put("Body", postalCode.matches("\\d{6}") ? server.mapper.writeValueAsString(address) : null);
        return message;
    }

    /** The fields of a URL-encoded form body. */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                form.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
