package app.api;

/**
 * A call to the server that ended in a result code other than success, or could not reach the server
 * (code {@code ResultCode.FAILURE}). Callers compare {@link #getCode()} with {@code MarketUtils.ResultCode}.
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code) {
        this(code, "Result code " + code);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }
}
