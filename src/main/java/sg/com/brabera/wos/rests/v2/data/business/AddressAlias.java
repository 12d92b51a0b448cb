package sg.com.brabera.wos.rests.v2.data.business;

/**
 * One value of an address field under an alias code.
 */
public class AddressAlias {
    private int aliasCode;
    private String value;

    public int getAliasCode() {
        return aliasCode;
    }

    public String getValue() {
        return value;
    }

    public void setAliasCode(int aliasCode) {
        this.aliasCode = aliasCode;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
