/*
 * Holds two destination pairs, register and change, each a URL string with its own parameter
 * string. The class keeps the pairs apart, so a caller uses both halves of the one pair that fits
 * its case.
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * Where and with which parameters to post the card form, to register a new card or change a saved one.
 */
public class GetCustomerTokenURLResponse extends GenericResponse {
    /**
     * The parameters are a single opaque string rather than a map, so they are passed on exactly
     * as received.
     */
    private String changeParameters;
    private String changeURL;
    private String registerParameters;
    private String registerURL;

    public String getChangeParameters() {
        return changeParameters;
    }

    public String getChangeURL() {
        return changeURL;
    }

    public String getRegisterParameters() {
        return registerParameters;
    }

    public String getRegisterURL() {
        return registerURL;
    }

    public void setChangeParameters(String changeParameters) {
        this.changeParameters = changeParameters;
    }

    public void setChangeURL(String changeURL) {
        this.changeURL = changeURL;
    }

    public void setRegisterParameters(String registerParameters) {
        this.registerParameters = registerParameters;
    }

    public void setRegisterURL(String registerURL) {
        this.registerURL = registerURL;
    }
}
