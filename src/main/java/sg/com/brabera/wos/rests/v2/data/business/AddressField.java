/*
 * Pairs an address field code with its values, one AddressAlias per alias code; the getters and
 * setters do no checks.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * One field of an address, with its values under alias codes.
 */
public class AddressField {
    private int addressFieldCode;
    /**
     * Held as given. It may be null, and nothing prevents two entries with the same alias code.
     */
    private List<AddressAlias> aliases;

    public int getAddressFieldCode() {
        return addressFieldCode;
    }

    public List<AddressAlias> getAliases() {
        return aliases;
    }

    public void setAddressFieldCode(int addressFieldCode) {
        this.addressFieldCode = addressFieldCode;
    }

    public void setAliases(List<AddressAlias> aliases) {
        this.aliases = aliases;
    }
}
