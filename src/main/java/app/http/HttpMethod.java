package app.http;

/**
 * HTTP verbs of a {@link RequestBuilder}; the name is sent as the request method.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
