package sg.com.brabera.wos.apa.data;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.AddressField;

/**
 * An address of the address iframe (legacy form): its fields and the stores that serve it.
 */
public class ApaAddress {
    private List<AddressField> addressElements;
    private List<String> stores;

    public List<AddressField> getAddressElements() {
        return addressElements;
    }

    public List<String> getStores() {
        return stores;
    }

    public void setAddressElements(List<AddressField> addressElements) {
        this.addressElements = addressElements;
    }

    public void setStores(List<String> stores) {
        this.stores = stores;
    }
}
