/*
 * Plain data holder for a placed order: number, total price, payment type, status and cart, with
 * plain getters and setters.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.math.BigDecimal;

/**
 * The order the checkout confirmed.
 */
public class CheckoutOrder {
    /**
     * OrderConfirmationActivity shows this number and uses it to fetch the order's later status;
     * card checkout also stores it in preferences.
     */
    private String orderNumber;
    private BigDecimal totalPrice;
    private Integer paymentType;
    /**
     * Displayed as-is, until the confirmation screen replaces it with the refreshed status.
     */
    private String status;
    private ShoppingCart cart;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ShoppingCart getCart() {
        return cart;
    }

    public void setCart(ShoppingCart cart) {
        this.cart = cart;
    }
}
