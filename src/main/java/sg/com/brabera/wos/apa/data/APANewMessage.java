package sg.com.brabera.wos.apa.data;

import com.google.gson.annotations.SerializedName;

/**
 * A message from the address iframe (new form): result code and the address.
 */
public class APANewMessage {
    @SerializedName("Body")
    private ApaNewAddress body;
    @SerializedName("ResultCode")
    private int resultCode;

    public ApaNewAddress getBody() {
        return body;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setBody(ApaNewAddress body) {
        this.body = body;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
