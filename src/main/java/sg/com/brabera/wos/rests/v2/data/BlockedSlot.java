package sg.com.brabera.wos.rests.v2.data;

/**
 * A delivery slot that advance orders can't book: a store's times of day from (inclusive) to
 * (exclusive), as "HH:mm" in the store's time.
 */
public class BlockedSlot {
    private String storeNumber;
    private String from;
    private String to;

    public String getStoreNumber() {
        return storeNumber;
    }

    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
