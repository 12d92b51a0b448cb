/*
 * Plain data holder for a customer address: its AddressField list, the type it is saved under, and
 * a phone number with extension, all set and read without checks.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * A customer address: its fields, phone and the address-type slot it is saved under.
 */
public class AddressInfo {
    private List<AddressField> addressFields;
    /**
     * A boxed Integer, so null means no type is set.
     */
    private Integer addressType;
    private String phoneExtension;
    /**
     * Kept as a String, so leading zeros and formatting characters are preserved.
     */
    private String phoneNumber;

    public List<AddressField> getAddressFields() {
        return addressFields;
    }

    public Integer getAddressType() {
        return addressType;
    }

    public String getPhoneExtension() {
        return phoneExtension;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setAddressFields(List<AddressField> addressFields) {
        this.addressFields = addressFields;
    }

    public void setAddressType(Integer addressType) {
        this.addressType = addressType;
    }

    public void setPhoneExtension(String phoneExtension) {
        this.phoneExtension = phoneExtension;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
