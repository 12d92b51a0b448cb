/*
 * Adds one flag to the inherited return code. Because it is a primitive boolean, it defaults to
 * false, so an unset flag reads as "nothing missing".
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * Whether the customer's profile lacks a mandatory field.
 */
public class MandatoryDetailEnforcementResponse extends GenericResponse {
    private boolean isMandatoryFieldsMissing;

    public boolean getIsMandatoryFieldsMissing() {
        return isMandatoryFieldsMissing;
    }

    public void setIsMandatoryFieldsMissing(boolean isMandatoryFieldsMissing) {
        this.isMandatoryFieldsMissing = isMandatoryFieldsMissing;
    }
}
