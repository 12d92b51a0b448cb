/*
 * Adds one ConsentInfo to the inherited return code. That reference stays null until set, so
 * readers check it before use.
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import sg.com.brabera.wos.rests.v2.data.business.ConsentInfo;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The customer's consents.
 */
public class ConsentResultResponse extends GenericResponse {
    private ConsentInfo consentInfo;

    public ConsentInfo getConsentInfo() {
        return consentInfo;
    }

    public void setConsentInfo(ConsentInfo consentInfo) {
        this.consentInfo = consentInfo;
    }
}
