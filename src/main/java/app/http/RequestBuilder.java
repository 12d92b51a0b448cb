/*
 * Builds and runs one blocking OkHttp call. The constructor fixes the method, URL and query
 * parameters; addHeader, addFormField and addFilePart then collect headers and multipart parts;
 * execute assembles the Request and wraps the reply in an ApiResponse. All instances share one
 * static client. The multipart builder is created only on the first form field or file part, so a
 * request with neither is sent with a null body.
 */
package app.http;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestBuilder {

    /**
     * 10 * 1000 ms gives a 10 second connect timeout; read and write timeouts keep OkHttp's
     * defaults.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient().newBuilder()
            .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
            .build();
    private final HttpMethod method;
    private final String url;
    private MultipartBody.Builder requestBuilder = null;
    private final Map<String, String> queryParams;
    private final Map<String, String> headers;

    /**
     * The query map is kept by reference and read only when executing, so it must be non-null, and
     * changes made before execute are included.
     */
    public RequestBuilder(HttpMethod method, String url, Map<String, String> queryParams) {
        this.method = method;
        this.url = url;
        this.queryParams = queryParams;
        this.headers = new HashMap<>();
    }

    private Request buildRequest() {
        Request.Builder okhttpRequest = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build());

        // HttpUrl.get throws IllegalArgumentException for a malformed URL, and this surfaces from
        // execute.
        HttpUrl.Builder httpBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> pair : queryParams.entrySet()) {
            // Parameters are percent-encoded, for example {"q": "a b"} becomes ?q=a%20b.
            httpBuilder = httpBuilder.addQueryParameter(pair.getKey(), pair.getValue());
        }

        okhttpRequest = okhttpRequest.url(httpBuilder.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            okhttpRequest = okhttpRequest.header(header.getKey(), header.getValue());
        }

        // With no file part or form field added, the body is null. OkHttp rejects a null body for
        // methods that require one, such as POST.
        MultipartBody reqBody = requestBuilder == null ? null : requestBuilder.build();
        okhttpRequest = okhttpRequest.method(method.name(), reqBody);

        return okhttpRequest.build();
    }

    /**
     * Lazily initialises the MultipartBody.Builder if there is no one yet.
     *
     * @return an instance of MultipartBody.Builder
     */
    private MultipartBody.Builder ensureRequestBuilder() {
        if (requestBuilder == null) {
            requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        return requestBuilder;
    }

    /**
     * Blocks the calling thread until the response arrives; on Android that rules out the main
     * thread. Each call builds a fresh Request.
     */
    public ApiResponse execute() throws IOException {
        Request okhttpRequest = buildRequest();
        Response okhttpResponse = CLIENT.newCall(okhttpRequest).execute();
        return ApiResponse.fromResponse(okhttpResponse);
    }

    public RequestBuilder addHeader(String key, String val) {
        // Adding the same key again replaces the earlier value.
        this.headers.put(key, val);
        return this;
    }

    public RequestBuilder addHeaderEntry(Map.Entry<String, String> entry) {
        return this.addHeader(entry.getKey(), entry.getValue());
    }

    public String getMethodName() {
        return method.name();
    }

    public RequestBuilder addFormField(String key, String val) {
        requestBuilder = ensureRequestBuilder().addFormDataPart(key, val);
        return this;
    }

    public RequestBuilder addFilePart(String key, String filename, String mediaType, File file) {
        RequestBody fileBody = RequestBody.create(
                MediaType.parse(mediaType), file);
        // The filename goes into the part's Content-Disposition; a media type that MediaType.parse
        // can't read gives null, and the part is sent without a content type.
        requestBuilder = ensureRequestBuilder().addFormDataPart(key, filename , fileBody);
        return this;
    }

}
