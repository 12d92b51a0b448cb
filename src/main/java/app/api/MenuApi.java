package app.api;

import java.util.Date;
import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.OrderedCategory;
import sg.com.brabera.wos.rests.v2.data.response.menu.GetAdditionalDaypartsResponse;
import sg.com.brabera.wos.rests.v2.data.response.menu.GetBrowseMenuResponse;

/**
 * The server's menu operations.
 */
public final class MenuApi {

    private MenuApi() {
    }

    public static List<OrderedCategory> getOrderedCategories() throws ApiException {
        return RestClient.callForList("getOrderedCategories", OrderedCategory.class);
    }

    /**
     * The menu for the day part of the delivery time, or of now when no delivery time is given.
     */
    public static GetBrowseMenuResponse getBrowseMenu(Date deliveryTime, Date currentTime) throws ApiException {
        return RestClient.call("getBrowseMenu", GetBrowseMenuResponse.class,
                "deliveryTime", deliveryTime, "currentTime", currentTime);
    }

    public static GetAdditionalDaypartsResponse getAdditionalDayparts() throws ApiException {
        return RestClient.call("getAdditionalDayparts", GetAdditionalDaypartsResponse.class);
    }
}
