package sg.com.brabera.wos.apa.data;

/**
 * A message from the address iframe (legacy form): result code and the address as JSON text.
 */
public class ApaMessage {
    private String body;
    private int resultCode;

    public String getBody() {
        return body;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
