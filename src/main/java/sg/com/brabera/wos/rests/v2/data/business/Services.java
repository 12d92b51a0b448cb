/*
 * Holds four consent-related strings, for email, SMS, profiling and loyalty. All are set together
 * by the constructor, and each can be replaced through its own setter.
 */
package sg.com.brabera.wos.rests.v2.data.business;

public final class Services {

    /**
     * Values are stored exactly as passed, with no check or conversion.
     */
    private String email_consent;
    private String sms_consent;
    private String profiling;
    private String loyalty;

    public Services(String email_consent,String sms_consent,String profiling,String loyalty){

        this.email_consent = email_consent;
        this.sms_consent = sms_consent;
        this.profiling = profiling;
        this.loyalty = loyalty;
    }

    public final String getEmail_consent() {
        return this.email_consent;
    }


    public final String getLoyalty() {
        return this.loyalty;
    }


    public final String getProfiling() {
        return this.profiling;
    }


    public final String getSms_consent() {
        return this.sms_consent;
    }


    public final void setEmail_consent(String email_consent) {
        this.email_consent = email_consent;
    }


    public final void setLoyalty(String loyalty) {
        this.loyalty = loyalty;
    }


    public final void setProfiling(String profiling) {
        this.profiling = profiling;
    }


    public final void setSms_consent(String sms_consent) {
        this.sms_consent = sms_consent;
    }
}
