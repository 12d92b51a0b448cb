/*
 * Records one past order by its String order number, the Date it was placed and an Integer status
 * code. It holds no items or totals.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.Date;

/**
 * A recent order of the customer.
 */
public class RecentOrder {
    private String orderNumber;
    /**
     * java.util.Date is mutable and the getter returns the field itself, so a caller that changes
     * the returned Date also changes this order's date.
     */
    private Date orderDate;
    private Integer orderStatus;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }
}
