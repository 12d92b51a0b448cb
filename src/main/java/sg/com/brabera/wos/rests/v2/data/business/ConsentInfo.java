/*
 * Plain data holder for a customer's consents; the fields use snake_case names, and the getters
 * and setters are built from them.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * The consents a customer gave; names as the server sends them.
 */
public class ConsentInfo {
    /**
     * Email and SMS consent are primitive booleans, so an unset value reads false. Terms consent
     * is a Boolean and can be null when unset.
     */
    private boolean email_consent;
    /**
     * Loyalty and profiling are strings, not flags; no set of values is checked here.
     */
    private String loyalty;
    private String profiling;
    private boolean sms_consent;
    private Boolean terms_consent;

    public boolean getEmail_consent() {
        return email_consent;
    }

    public String getLoyalty() {
        return loyalty;
    }

    public String getProfiling() {
        return profiling;
    }

    public boolean getSms_consent() {
        return sms_consent;
    }

    public Boolean getTerms_consent() {
        return terms_consent;
    }

    public void setEmail_consent(boolean email_consent) {
        this.email_consent = email_consent;
    }

    public void setLoyalty(String loyalty) {
        this.loyalty = loyalty;
    }

    public void setProfiling(String profiling) {
        this.profiling = profiling;
    }

    public void setSms_consent(boolean sms_consent) {
        this.sms_consent = sms_consent;
    }

    public void setTerms_consent(Boolean terms_consent) {
        this.terms_consent = terms_consent;
    }
}
