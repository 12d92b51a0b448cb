/*
 * Pairs one store service kind with that service's hours lines at a store. Both fields start null
 * and are only stored and returned by their accessors, so readers must check each before use.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * A service a store offers, with its opening hours.
 */
public class StoreLocationServiceInfo {
    private List<String> serviceOperatingHours;
    private StoreServiceInfo storeServiceInfo;

    public List<String> getServiceOperatingHours() {
        return serviceOperatingHours;
    }

    public StoreServiceInfo getStoreServiceInfo() {
        return storeServiceInfo;
    }

    public void setServiceOperatingHours(List<String> serviceOperatingHours) {
        this.serviceOperatingHours = serviceOperatingHours;
    }

    public void setStoreServiceInfo(StoreServiceInfo storeServiceInfo) {
        this.storeServiceInfo = storeServiceInfo;
    }
}
