package app.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.http.ApiResponse;
import app.http.HttpMethod;
import app.http.RequestBuilder;
import app.navigation.App;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.JsonHelper;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;

/**
 * The app's server speaks HTTP and JSON: every operation is a POST to the base URL (setting
 * {@code rest_base_url} of config/config.properties) followed by the operation's name, with its
 * parameters as multipart form-data parts (objects as JSON text) and the session token as the
 * {@code X-Auth-Token} header. The answer is {@code {"returnCode": n, "result": ...}}; any code but
 * {@code ResultCode.SUCCESS} becomes an {@link ApiException} with that code, except
 * {@code ResultCode.SHOW_GDPR}: its result stands, and the customer is asked for the privacy opt-ins.
 */
public final class RestClient {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static volatile String authToken;

    private RestClient() {
    }

    public static void setAuthToken(String token) {
        authToken = token;
    }

    public static String getAuthToken() {
        return authToken;
    }

    /**
     * Calls an operation with name/value pairs and converts its result to the given type
     * (Void.class for none).
     */
    public static <T> T call(String operation, Class<T> resultType, Object... params) throws ApiException {
        return convert(callForNode(operation, params), MAPPER.constructType(resultType));
    }

    public static <T> List<T> callForList(String operation, Class<T> elementType, Object... params) throws ApiException {
        return convert(callForNode(operation, params),
                MAPPER.getTypeFactory().constructCollectionType(List.class, elementType));
    }

    private static <T> T convert(JsonNode result, JavaType type) throws ApiException {
        if (result == null || result.isNull() || type.getRawClass() == Void.class) {
            return null;
        }
        try {
            return MAPPER.convertValue(result, type);
        } catch (IllegalArgumentException e) {
            throw new ApiException(ResultCode.FAILURE.getCode(), e.getMessage());
        }
    }

    private static JsonNode callForNode(String operation, Object... params) throws ApiException {
        RequestBuilder request = new RequestBuilder(HttpMethod.POST,
                ConfigManager.getProperty("rest_base_url") + operation, new HashMap<String, String>());
        // The language part also gives every request a body, which a POST needs.
        request.addFormField("locale", LocaleManager.getCurrentLanguageTag());
        if (authToken != null) {
            request.addHeader("X-Auth-Token", authToken);
        }
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                Object value = params[i + 1];
                if (value != null) {
                    request.addFormField((String) params[i], toText(value));
                }
            }
            ApiResponse response = request.execute();
            if (response.getCode() != 200 || response.getMessage() == null) {
                throw new ApiException(ResultCode.FAILURE.getCode(), "HTTP " + response.getCode());
            }
            JsonNode answer = MAPPER.readTree(response.getMessage());
            int code = answer.path("returnCode").asInt(ResultCode.FAILURE.getCode());
            if (code == ResultCode.SHOW_GDPR.getCode()) {
                App.askForGdprOptins();
            } else if (code != ResultCode.SUCCESS.getCode()) {
                throw new ApiException(code, answer.path("message").asText("Result code " + code));
            }
            return answer.get("result");
        } catch (IOException e) {
            throw new ApiException(ResultCode.FAILURE.getCode(), e.getMessage());
        }
    }

    private static String toText(Object value) throws IOException {
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return JsonHelper.toJson(value);
    }
}
