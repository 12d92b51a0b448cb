/*
 * Plain data holder for one acknowledged revision: acknowledgement date, audit type and version,
 * all strings.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A terms or privacy revision the customer acknowledged.
 */
public class ContentRevisions {
    /**
     * The date is a String, so its format is whatever was stored; nothing here parses it.
     */
    private String ackDate;
    private String auditType;
    private String version;

    public String getAckDate() {
        return ackDate;
    }

    public String getAuditType() {
        return auditType;
    }

    public String getVersion() {
        return version;
    }

    public void setAckDate(String ackDate) {
        this.ackDate = ackDate;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
