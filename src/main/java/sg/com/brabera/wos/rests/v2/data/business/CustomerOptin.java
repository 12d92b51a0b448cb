/*
 * Records one opt-in: its Integer id, whether it is currently on, and the Date it was given and
 * the Date it was withdrawn.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.Date;

/**
 * One opt-in of the customer, with when it was given or withdrawn.
 */
public class CustomerOptin {
    /**
     * This is a primitive boolean, so a missing value reads as not opted in; optinAt and optoutAt
     * are nullable Dates, and nothing here stops both from being set.
     */
    private boolean isOptedin;
    private Date optinAt;
    private Integer optinId;
    private Date optoutAt;

    public boolean getIsOptedin() {
        return isOptedin;
    }

    public Date getOptinAt() {
        return optinAt;
    }

    public Integer getOptinId() {
        return optinId;
    }

    public Date getOptoutAt() {
        return optoutAt;
    }

    public void setIsOptedin(boolean isOptedin) {
        this.isOptedin = isOptedin;
    }

    public void setOptinAt(Date optinAt) {
        this.optinAt = optinAt;
    }

    public void setOptinId(Integer optinId) {
        this.optinId = optinId;
    }

    public void setOptoutAt(Date optoutAt) {
        this.optoutAt = optoutAt;
    }
}
