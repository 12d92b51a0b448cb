/*
 * Adds the customer's recent orders to the inherited return code. The list is kept and returned as
 * the same instance, and it is null, not empty, until set.
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.RecentOrder;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The customer's recent orders.
 */
public class GetCustomerRecentOrdersResponse extends GenericResponse {
    private List<RecentOrder> recentOrders;

    public List<RecentOrder> getRecentOrders() {
        return recentOrders;
    }

    public void setRecentOrders(List<RecentOrder> recentOrders) {
        this.recentOrders = recentOrders;
    }
}
