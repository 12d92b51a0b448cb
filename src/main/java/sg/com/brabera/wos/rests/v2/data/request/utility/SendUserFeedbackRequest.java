/*
 * Carries one contact-form submission as nine independent string fields, each stored and returned
 * unchanged. No field is checked, trimmed or required here, so null or empty values pass through
 * exactly as given.
 */
package sg.com.brabera.wos.rests.v2.data.request.utility;

/**
 * The contact-us feedback form.
 */
public class SendUserFeedbackRequest {
    /**
     * The two captcha fields are set separately, and nothing in this class ties one to the other.
     */
    private String captchaCode;
    private String captchaHash;
    /**
     * The subject and message hold the feedback text as plain strings. feedbackType is a free
     * string rather than an enum, so any value can be stored.
     */
    private String emailMessage;
    private String emailSubject;
    private String feedbackType;
    /**
     * The sender's phone number and postal address are plain strings, so no format is enforced for
     * either.
     */
    private String senderEmail;
    private String senderName;
    private String senderPhoneNumber;
    private String senderPostalAddress;

    public String getCaptchaCode() {
        return captchaCode;
    }

    public String getCaptchaHash() {
        return captchaHash;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPhoneNumber() {
        return senderPhoneNumber;
    }

    public String getSenderPostalAddress() {
        return senderPostalAddress;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public void setCaptchaHash(String captchaHash) {
        this.captchaHash = captchaHash;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderPhoneNumber(String senderPhoneNumber) {
        this.senderPhoneNumber = senderPhoneNumber;
    }

    public void setSenderPostalAddress(String senderPostalAddress) {
        this.senderPostalAddress = senderPostalAddress;
    }
}
