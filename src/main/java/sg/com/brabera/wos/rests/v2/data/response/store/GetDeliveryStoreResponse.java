/*
 * Answers a delivery lookup with three independent fields beside the inherited return code: a
 * boxed address point id, the serving store, and a list of strings about unavailable products. All
 * three are null until set, so readers check each for null before use.
 */
package sg.com.brabera.wos.rests.v2.data.response.store;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The store that delivers to an address, the address point and the products it can't serve.
 */
public class GetDeliveryStoreResponse extends GenericResponse {
    private Long addressPointId;
    private StoreInfo storeInfo;
    private List<String> unavailableProductInfo;

    public Long getAddressPointId() {
        return addressPointId;
    }

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public List<String> getUnavailableProductInfo() {
        return unavailableProductInfo;
    }

    public void setAddressPointId(Long addressPointId) {
        this.addressPointId = addressPointId;
    }

    public void setStoreInfo(StoreInfo storeInfo) {
        this.storeInfo = storeInfo;
    }

    public void setUnavailableProductInfo(List<String> unavailableProductInfo) {
        this.unavailableProductInfo = unavailableProductInfo;
    }
}
