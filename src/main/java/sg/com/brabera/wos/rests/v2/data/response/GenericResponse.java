package sg.com.brabera.wos.rests.v2.data.response;

/**
 * The result code every response carries; 1 is success.
 */
public class GenericResponse {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
}
