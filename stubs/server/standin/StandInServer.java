package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's back end, which can't be had: a small in-memory HTTP + JSON server on a loopback
 * port, seeded from its own data file (data.json beside this class). It speaks the protocol of the app's
 * {@code app.api.RestClient}: POST {@code /rest/<operation>} with multipart form-data parameters and the
 * {@code X-Auth-Token} header; the answer is {@code {"returnCode": 1, "result": ...}} or a negative code.
 * Each area's operations are registered from a class of its own in this package.
 */
public final class StandInServer {

    /** One operation of the server. */
    public interface Operation {
        Object run(Call call) throws Failure;
    }

    /** An answer with a result code other than success. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its parameters, token and language. */
    public final class Call {
        public final Map<String, String> params;
        public final String token;
        public final String locale;
        /** The answer's result code: success, or another code that comes with the result. */
        public int returnCode = SUCCESS;

        Call(Map<String, String> params, String token) {
            this.params = params;
            this.token = token;
            this.locale = params.getOrDefault("locale", "en");
        }

        public String param(String name) {
            return params.get(name);
        }

        public JsonNode json(String name) throws Failure {
            try {
                return params.containsKey(name) ? mapper.readTree(params.get(name)) : null;
            } catch (IOException e) {
                throw new Failure(-1, "Bad " + name);
            }
        }

        public StandInServer server() {
            return StandInServer.this;
        }
    }

    public static final int SUCCESS = 1;

    public final ObjectMapper mapper = new ObjectMapper();
    /** The server's data: the seed file, changed by the operations. */
    public final ObjectNode data;
    private final Map<String, Operation> operations = new HashMap<>();
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            data = (ObjectNode) mapper.readTree(in);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentOps.register(this);
        AccountOps.register(this);
        MenuOps.register(this);
        StoreOps.register(this);
        AddressPage.register(this);
        OrderOps.register(this);
        OfferOps.register(this);
        TrackingOps.register(this);
        CardOps.register(this);
        InfoOps.register(this);
        ProfileOps.register(this);
        http.createContext("/rest/", this::handle);
        http.createContext("/images/", ContentOps::serveImage);
        http.createContext("/account/", AccountOps::servePage);
        http.start();
    }

    /** Starts a server on the port of the app's setting {@code rest_base_url}. */
    public static StandInServer start() throws IOException {
        return new StandInServer(URI.create(baseUrl()).getPort());
    }

    public static String baseUrl() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/config/config.properties")) {
            properties.load(in);
        }
        return properties.getProperty("rest_base_url");
    }

    /** This server's own address (scheme, loopback host and port) with the path given. */
    public String address(String path) {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + path;
    }

    public void stop() {
        http.stop(0);
    }

    public void register(String name, Operation operation) {
        operations.put(name, operation);
    }

    /** Serves the pages under the path, such as an outside service's pages that the app frames. */
    public void serve(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** Reads a seed file of this package, such as an area's own data (menu.json, stores.json, ...). */
    public JsonNode load(String file) {
        try (InputStream in = StandInServer.class.getResourceAsStream(file)) {
            return mapper.readTree(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("No seed file " + file, e);
        }
    }

    /** The named list of the data file. */
    public ArrayNode list(String name) {
        return data.withArray(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ObjectNode answer = mapper.createObjectNode();
        try {
            String name = exchange.getRequestURI().getPath().substring("/rest/".length());
            Operation operation = operations.get(name);
            if (operation == null) {
                throw new Failure(-404, "No operation " + name);
            }
            Map<String, String> params = parseForm(exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestBody().readAllBytes());
            Object result;
            Call call = new Call(params, exchange.getRequestHeaders().getFirst("X-Auth-Token"));
            synchronized (this) {
                result = operation.run(call);
            }
            answer.put("returnCode", call.returnCode);
            answer.set("result", mapper.valueToTree(result));
        } catch (Failure failure) {
            answer.put("returnCode", failure.code);
            answer.put("message", failure.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.put("returnCode", -1);
            answer.put("message", String.valueOf(e));
        }
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the text parts of a multipart/form-data body. */
    static Map<String, String> parseForm(String contentType, byte[] body) {
        Map<String, String> params = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return params;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(split + 4);
            params.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return params;
    }

    /** Runs the server until the process ends: {@code java standin.StandInServer}. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private final Map<String, ArrayNode> addresses = new HashMap<>();

    /**
     * The saved delivery addresses of the customer of an auth token (the account and store operations share
     * them), kept by user name so that they outlive the token.
     */
    public ArrayNode addresses(String token) {
        String owner = data.with("tokens").path(token).asText(token);
        return addresses.computeIfAbsent(owner, t -> mapper.createArrayNode());
    }
}
