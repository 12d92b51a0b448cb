package sg.com.brabera.wos.rests.v2.data.response.order;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * Whether the cart is entitled to the click-ring-win game.
 */
public class CrwEntitlementResponse extends GenericResponse {
    private boolean entitledCRW;

    public boolean isEntitledCRW() {
        return entitledCRW;
    }

    public void setEntitledCRW(boolean entitledCRW) {
        this.entitledCRW = entitledCRW;
    }
}
