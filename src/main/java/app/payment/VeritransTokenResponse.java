/*
 * Holds the gateway's JSON tokenisation reply as a plain bean that Jackson fills through the
 * setters, skipping any field it does not know.
 */
package app.payment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The payment gateway's answer to a card tokenisation: the card's token, or none when refused.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VeritransTokenResponse {
    private String status;
    private String token;
    /**
     * The JSON key is masked_pan; without this mapping it would be skipped as unknown and the
     * field would stay null.
     */
    @JsonProperty("masked_pan")
    private String maskedPan;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }
}
