/*
 * Adds a single order number string to the inherited return code, and it stays null when none was
 * set.
 */
package sg.com.brabera.wos.rests.v2.data.response.order;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The customer's last order number.
 */
public class TrackLastOrderNumberResponse extends GenericResponse {
    private String orderNumber;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
}
