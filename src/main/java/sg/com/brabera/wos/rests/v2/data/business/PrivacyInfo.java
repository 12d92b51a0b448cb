/*
 * Holds three PDPA consents, for authorization, SMS and voice, as primitive booleans, each paired
 * with a String last-modified time. Each flag has two getters, getX and isX, and both return the
 * same field.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * The customer's PDPA consents and when each was last changed.
 */
public class PrivacyInfo {
    /**
     * The last-modified times are Strings kept as received; nothing here parses them.
     */
    private String pdpaAuthLastModified;
    /**
     * These are primitive booleans, so a missing flag reads as false, the same value a refused
     * consent has.
     */
    private boolean pdpaAuthorization;
    private boolean pdpaSMS;
    private String pdpaSMSLastModified;
    private boolean pdpaVoice;
    private String pdpaVoiceLastModified;

    public String getPdpaAuthLastModified() {
        return pdpaAuthLastModified;
    }

    public boolean getPdpaAuthorization() {
        return pdpaAuthorization;
    }

    public boolean getPdpaSMS() {
        return pdpaSMS;
    }

    public String getPdpaSMSLastModified() {
        return pdpaSMSLastModified;
    }

    public boolean getPdpaVoice() {
        return pdpaVoice;
    }

    public String getPdpaVoiceLastModified() {
        return pdpaVoiceLastModified;
    }

    /**
     * Returns the same field as getPdpaAuthorization. Under bean naming both accessors name the
     * property pdpaAuthorization, so they must keep returning the same field; the same applies to
     * isPdpaSMS and isPdpaVoice.
     */
    public boolean isPdpaAuthorization() {
        return pdpaAuthorization;
    }

    public boolean isPdpaSMS() {
        return pdpaSMS;
    }

    public boolean isPdpaVoice() {
        return pdpaVoice;
    }

    public void setPdpaAuthLastModified(String pdpaAuthLastModified) {
        this.pdpaAuthLastModified = pdpaAuthLastModified;
    }

    public void setPdpaAuthorization(boolean pdpaAuthorization) {
        this.pdpaAuthorization = pdpaAuthorization;
    }

    public void setPdpaSMS(boolean pdpaSMS) {
        this.pdpaSMS = pdpaSMS;
    }

    public void setPdpaSMSLastModified(String pdpaSMSLastModified) {
        this.pdpaSMSLastModified = pdpaSMSLastModified;
    }

    public void setPdpaVoice(boolean pdpaVoice) {
        this.pdpaVoice = pdpaVoice;
    }

    public void setPdpaVoiceLastModified(String pdpaVoiceLastModified) {
        this.pdpaVoiceLastModified = pdpaVoiceLastModified;
    }
}
