/*
 * Pairs an order number string with a boxed Integer status, which is null until set, so readers
 * must check the status before unboxing it.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * An order and its status for order tracking.
 */
public class TrackOrderInfo {
    private String orderNumber;
    private Integer orderStatus;

    public String getOrderNumber() {
        return orderNumber;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }
}
