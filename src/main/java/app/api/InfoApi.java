package app.api;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.MobileApplication;
import sg.com.brabera.wos.rests.v2.data.business.StoreLocationInfo;

/**
 * The server's information for the store locator and the list of the company's other apps.
 */
public final class InfoApi {

    private InfoApi() {
    }

    public static List<StoreLocationInfo> getStoreLocations() throws ApiException {
        return RestClient.callForList("getStoreLocations", StoreLocationInfo.class);
    }

    public static List<MobileApplication> getMobileApplications() throws ApiException {
        return RestClient.callForList("getMobileApplications", MobileApplication.class);
    }
}
