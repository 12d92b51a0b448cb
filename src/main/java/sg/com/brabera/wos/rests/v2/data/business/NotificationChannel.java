/*
 * Describes one contact channel of the customer: a Long id, an Integer type code, the channel
 * value as text, and two flags for expiry and verification.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A contact channel of the customer (e-mail or SMS) and whether it is verified.
 */
public class NotificationChannel {
    private Long channelId;
    private Integer channelType;
    private String channelValue;
    /**
     * expired is a primitive boolean and reads false when absent. verified is a boxed Boolean and
     * can be null, so code that tests it must handle null before unboxing;
     * Boolean.TRUE.equals(verified) is one way to do that.
     */
    private boolean expired;
    private Boolean verified;

    public Long getChannelId() {
        return channelId;
    }

    public Integer getChannelType() {
        return channelType;
    }

    public String getChannelValue() {
        return channelValue;
    }

    public boolean getExpired() {
        return expired;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setChannelType(Integer channelType) {
        this.channelType = channelType;
    }

    public void setChannelValue(String channelValue) {
        this.channelValue = channelValue;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }
}
