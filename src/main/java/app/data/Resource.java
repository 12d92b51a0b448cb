package app.data;

/**
 * The state of a view model's background call as its observers see it: loading, then the data or
 * the error.
 */
public class Resource<T> {

    private boolean loading;
    private T data;
    private Throwable error;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
