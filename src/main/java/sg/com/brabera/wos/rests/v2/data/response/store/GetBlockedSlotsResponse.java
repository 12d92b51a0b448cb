/*
 * Adds a list of BlockedSlot entries to the inherited return code. The list is kept and returned
 * as the same instance and is null until set.
 */
package sg.com.brabera.wos.rests.v2.data.response.store;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.BlockedSlot;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The blocked delivery slots.
 */
public class GetBlockedSlotsResponse extends GenericResponse {
    private List<BlockedSlot> blockedSlots;

    public List<BlockedSlot> getBlockedSlots() {
        return blockedSlots;
    }

    public void setBlockedSlots(List<BlockedSlot> blockedSlots) {
        this.blockedSlots = blockedSlots;
    }
}
