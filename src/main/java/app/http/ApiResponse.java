/*
 * Holds the status code, body text and headers of an HTTP response. fromResponse reads the whole
 * body into a string when it is built, so the OkHttp body can't be read again afterward.
 */
package app.http;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class ApiResponse {
    private int code;
    private String message;
    private Headers headers;

    ApiResponse(int code, String message, Headers headers) {
        this.code = code;
        this.message = message;
        this.headers = headers;
    }

    static ApiResponse fromResponse(Response response) throws IOException {
        // A response without a body yields a null message.
        String message = response.body() == null ? null : response.body().string();
        return new ApiResponse(response.code(), message, response.headers());
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getHeader(String key) {
        return headers.get(key);
    }
}
