/*
 * Carries a store's time-zone data as four independent fields. Nothing here checks that the DST
 * begin date comes before the end date, or parses the offset strings, which keep whatever text
 * form they were set in.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.Date;

/**
 * A store's standard offset and its daylight-saving period and offset.
 */
public class StoreTimeZone {
    /**
     * Date objects are mutable and are stored by reference, so changing a passed-in Date later
     * also changes this object.
     */
    private Date dstBegins;
    private Date dstEnds;
    private String dstOffset;
    private String stdOffset;

    public Date getDSTBegins() {
        return dstBegins;
    }

    public Date getDSTEnds() {
        return dstEnds;
    }

    public String getDSTOffset() {
        return dstOffset;
    }

    public String getSTDOffset() {
        return stdOffset;
    }

    public void setDSTBegins(Date dstBegins) {
        this.dstBegins = dstBegins;
    }

    public void setDSTEnds(Date dstEnds) {
        this.dstEnds = dstEnds;
    }

    public void setDSTOffset(String dstOffset) {
        this.dstOffset = dstOffset;
    }

    public void setSTDOffset(String stdOffset) {
        this.stdOffset = stdOffset;
    }
}
