package sg.com.brabera.wos.apa.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A message from the address iframe (legacy form): result code and the address as JSON text.
 */
public class ApaMessage {
    @JsonProperty("Body")
    private String body;
    @JsonProperty("ResultCode")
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
