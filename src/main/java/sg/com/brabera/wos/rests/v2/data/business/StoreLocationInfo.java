/*
 * Holds one store-locator entry as a plain bean. Each field is written by its setter and read back
 * by its getter with no checks or conversion, so any field never set stays null, or 0.0 for the
 * two coordinates.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * A store of the store locator.
 */
public class StoreLocationInfo {
    private String imageUrl;
    /**
     * Latitude and longitude are primitive floats, so a store whose coordinates were never set
     * reads as 0.0, 0.0 rather than null, and an unset position looks the same as a real zero.
     */
    private float latitude;
    private float longitude;
    /**
     * The list setters keep the caller's list itself, not a copy. The getters hand out that same
     * instance, so an edit made through either side shows in both.
     */
    private List<String> operatingHoursLines;
    private List<String> storeAddressLines;
    private List<StoreLocationServiceInfo> storeLocationServiceInfos;
    private String storeName;
    private String storeNumber;
    private String telephone;

    public String getImageUrl() {
        return imageUrl;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public List<String> getOperatingHoursLines() {
        return operatingHoursLines;
    }

    public List<String> getStoreAddressLines() {
        return storeAddressLines;
    }

    public List<StoreLocationServiceInfo> getStoreLocationServiceInfos() {
        return storeLocationServiceInfos;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreNumber() {
        return storeNumber;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setOperatingHoursLines(List<String> operatingHoursLines) {
        this.operatingHoursLines = operatingHoursLines;
    }

    public void setStoreAddressLines(List<String> storeAddressLines) {
        this.storeAddressLines = storeAddressLines;
    }

    public void setStoreLocationServiceInfos(List<StoreLocationServiceInfo> storeLocationServiceInfos) {
        this.storeLocationServiceInfos = storeLocationServiceInfos;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
