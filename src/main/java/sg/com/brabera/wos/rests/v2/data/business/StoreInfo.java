/*
 * Describes the store handling an order: its number and status, two day-part codes, its time zone,
 * hold details, an estimated delivery time, a large-order threshold and a third-party delivery
 * reason id. Most fields are nullable Integers or Strings, but the two reason ids are primitive
 * ints and read 0 when absent.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * The store that serves an order: day parts, status, hold reason, time zone and delivery estimates.
 */
public class StoreInfo {
    /**
     * basicDayPart and storeDayPart are two separate Integer codes, and the class keeps both
     * without relating them.
     */
    private Integer basicDayPart;
    private Integer estimatedDeliveryTime;
    private Integer largeOrderThreshold;
    private Integer storeDayPart;
    /**
     * storeEdt and storeOnHoldEndTime are Strings, so any time arithmetic needs them parsed first.
     */
    private String storeEdt;
    private String storeNumber;
    private String storeOnHoldEndTime;
    /**
     * This is a primitive int, so a missing hold reason reads as 0, the same as a reason whose
     * code is 0.
     */
    private int storeOnHoldReasonID;
    private Integer storeStatus;
    private StoreTimeZone storeTimeZone;
    /**
     * Also a primitive int, so it reads 0 when absent.
     */
    private int thirdPartyDeliveryReasonId;

    public Integer getBasicDayPart() {
        return basicDayPart;
    }

    public Integer getEstimatedDeliveryTime() {
        return estimatedDeliveryTime;
    }

    public Integer getLargeOrderThreshold() {
        return largeOrderThreshold;
    }

    public Integer getStoreDayPart() {
        return storeDayPart;
    }

    public String getStoreNumber() {
        return storeNumber;
    }

    public Integer getStoreStatus() {
        return storeStatus;
    }

    public StoreTimeZone getStoreTimeZone() {
        return storeTimeZone;
    }

    public int getThirdPartyDeliveryReasonId() {
        return thirdPartyDeliveryReasonId;
    }

    /**
     * The accessor has a lowercase "s" after "get". Under bean naming the property is still
     * storeEdt, matching the field, because its first letter is already lowercase.
     */
    public String getstoreEdt() {
        return storeEdt;
    }

    public String getstoreOnHoldEndTime() {
        return storeOnHoldEndTime;
    }

    /**
     * Named the same way as getstoreEdt: this getter and setstoreOnHoldReasonID both give the
     * property name storeOnHoldReasonID.
     */
    public int getstoreOnHoldReasonID() {
        return storeOnHoldReasonID;
    }

    public void setBasicDayPart(Integer basicDayPart) {
        this.basicDayPart = basicDayPart;
    }

    public void setEstimatedDeliveryTime(Integer estimatedDeliveryTime) {
        this.estimatedDeliveryTime = estimatedDeliveryTime;
    }

    public void setLargeOrderThreshold(Integer largeOrderThreshold) {
        this.largeOrderThreshold = largeOrderThreshold;
    }

    public void setStoreDayPart(Integer storeDayPart) {
        this.storeDayPart = storeDayPart;
    }

    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }

    public void setStoreStatus(Integer storeStatus) {
        this.storeStatus = storeStatus;
    }

    public void setStoreTimeZone(StoreTimeZone storeTimeZone) {
        this.storeTimeZone = storeTimeZone;
    }

    public void setThirdPartyDeliveryReasonId(int thirdPartyDeliveryReasonId) {
        this.thirdPartyDeliveryReasonId = thirdPartyDeliveryReasonId;
    }

    public void setstoreEdt(String storeEdt) {
        this.storeEdt = storeEdt;
    }

    public void setstoreOnHoldEndTime(String storeOnHoldEndTime) {
        this.storeOnHoldEndTime = storeOnHoldEndTime;
    }

    public void setstoreOnHoldReasonID(int storeOnHoldReasonID) {
        this.storeOnHoldReasonID = storeOnHoldReasonID;
    }
}
