package sg.com.brabera.wos.rests.v2.data;

/**
 * One key/value setting of the server's settings list.
 */
public class Setting {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
