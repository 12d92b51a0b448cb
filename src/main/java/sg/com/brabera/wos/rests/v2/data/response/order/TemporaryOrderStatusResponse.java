/*
 * Reports a temporary order's number and its status as two plain strings beside the inherited
 * return code. Neither is parsed or checked here, and both stay null until their setters run.
 */
package sg.com.brabera.wos.rests.v2.data.response.order;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The status of a temporary order.
 */
public class TemporaryOrderStatusResponse extends GenericResponse {
    private String orderNumber;
    private String status;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
