package app.api;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.OrderedCategory;

/**
 * The server's menu operations.
 */
public final class MenuApi {

    private MenuApi() {
    }

    public static List<OrderedCategory> getOrderedCategories() throws ApiException {
        return RestClient.callForList("getOrderedCategories", OrderedCategory.class);
    }
}
