/*
 * Holds the customer's profile as a mutable bean with one getter and one setter per field, which
 * Jackson turns into JSON and reads back from JSON. Two fields carry Jackson access rules, so the
 * properties written differ from the properties read. plexureConsents goes out but is never filled
 * from incoming JSON, and unacceptedRevisions is filled from incoming JSON but left out of what is
 * written. The birth date is split over three nullable Integers, while the two verification flags
 * and the guest flag are primitive booleans.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The customer's profile, as sent to register and update and as fetched back. The Plexure consents
 * are only sent (PlexureConstents has no no-arg constructor to read them back with); the unaccepted
 * revisions are only read (the server works them out).
 */
public class CustomerInfo {
    /**
     * Stays null when the JSON has no such property, since nothing in this class creates a default
     * list; the same holds for the other list fields.
     */
    private List<ContentRevisions> contentRevisions;
    /**
     * Each CustomerOptin carries its own opt-in id and its own opt-in and opt-out times, so one
     * customer can hold several opt-ins.
     */
    private List<CustomerOptin> customerOptin;
    /**
     * Day, month and year of birth are separate nullable Integers, so a partial date such as day 5
     * and month 3 with no year can be held; the class stores them without combining them or
     * checking that they form a real date.
     */
    private Integer dayOfBirth;
    private String defaultPhoneNumber;
    private String emailAddress;
    private String ethnicity;
    private String firstName;
    private String gender;
    private String invoiceInformation;
    /**
     * These three flags are primitive booleans, so a flag missing from the JSON stays false
     * instead of null, and "not given" cannot be told apart from "no".
     */
    private boolean isDefaultPhoneNumberVerified;
    private boolean isEmailAddressVerified;
    private boolean isGuest;
    private String lastName;
    private String middleName;
    private Integer monthOfBirth;
    private String nickName;
    /**
     * Each NotificationChannel has its own verified flag, kept separately from the two verified
     * flags on this class.
     */
    private List<NotificationChannel> notificationChannelList;
    private String password;
    /**
     * With READ_ONLY, Jackson writes this property when serializing but ignores it when
     * deserializing, so the field only holds what code put there through setPlexureConsents.
     */
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    private PlexureConstents plexureConsents;
    private String preferredLanguage;
    private Integer preferredNotification;
    private PrivacyInfo privacyInfo;
    /**
     * Unlike the three flags above, this is a boxed Boolean, so null marks it as not given.
     */
    private Boolean receivePromotions;
    /**
     * The times are kept as Strings, exactly as carried in the JSON, and are never parsed here.
     */
    private String timeOfLastAuthentication;
    private String timeOfLastPasswordChange;
    private String title;
    private String touAcceptanceDate;
    /**
     * WRITE_ONLY is the reverse of READ_ONLY: Jackson fills this list from incoming JSON but
     * leaves it out of serialized output, so setting it in code never changes the JSON that is
     * written.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private List<UnacceptedRevisions> unacceptedRevisions;
    private String userCategory;
    private String userName;
    private Integer yearOfBirth;

    public List<ContentRevisions> getContentRevisions() {
        return contentRevisions;
    }

    public List<CustomerOptin> getCustomerOptin() {
        return customerOptin;
    }

    public Integer getDayOfBirth() {
        return dayOfBirth;
    }

    public String getDefaultPhoneNumber() {
        return defaultPhoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getInvoiceInformation() {
        return invoiceInformation;
    }

    /**
     * Jackson names the property after the part that follows "get", so this getter and
     * setIsDefaultPhoneNumberVerified both map to the key "isDefaultPhoneNumberVerified", the same
     * as the field; renaming either method changes the JSON key.
     */
    public boolean getIsDefaultPhoneNumberVerified() {
        return isDefaultPhoneNumberVerified;
    }

    public boolean getIsEmailAddressVerified() {
        return isEmailAddressVerified;
    }

    public boolean getIsGuest() {
        return isGuest;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public Integer getMonthOfBirth() {
        return monthOfBirth;
    }

    public String getNickName() {
        return nickName;
    }

    public List<NotificationChannel> getNotificationChannelList() {
        return notificationChannelList;
    }

    public String getPassword() {
        return password;
    }

    /**
     * After deserialization this returns null unless code has set it, because READ_ONLY makes
     * Jackson skip the incoming value.
     */
    public PlexureConstents getPlexureConsents() {
        return plexureConsents;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public Integer getPreferredNotification() {
        return preferredNotification;
    }

    public PrivacyInfo getPrivacyInfo() {
        return privacyInfo;
    }

    public Boolean getReceivePromotions() {
        return receivePromotions;
    }

    public String getTimeOfLastAuthentication() {
        return timeOfLastAuthentication;
    }

    public String getTimeOfLastPasswordChange() {
        return timeOfLastPasswordChange;
    }

    public String getTitle() {
        return title;
    }

    public String getTouAcceptanceDate() {
        return touAcceptanceDate;
    }

    /**
     * Returns the list as read from incoming JSON; Jackson does not serialize it back out.
     */
    public List<UnacceptedRevisions> getUnacceptedRevisions() {
        return unacceptedRevisions;
    }

    public String getUserCategory() {
        return userCategory;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getYearOfBirth() {
        return yearOfBirth;
    }

    public void setContentRevisions(List<ContentRevisions> contentRevisions) {
        this.contentRevisions = contentRevisions;
    }

    public void setCustomerOptin(List<CustomerOptin> customerOptin) {
        this.customerOptin = customerOptin;
    }

    public void setDayOfBirth(Integer dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public void setDefaultPhoneNumber(String defaultPhoneNumber) {
        this.defaultPhoneNumber = defaultPhoneNumber;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setInvoiceInformation(String invoiceInformation) {
        this.invoiceInformation = invoiceInformation;
    }

    public void setIsDefaultPhoneNumberVerified(boolean isDefaultPhoneNumberVerified) {
        this.isDefaultPhoneNumberVerified = isDefaultPhoneNumberVerified;
    }

    public void setIsEmailAddressVerified(boolean isEmailAddressVerified) {
        this.isEmailAddressVerified = isEmailAddressVerified;
    }

    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setMonthOfBirth(Integer monthOfBirth) {
        this.monthOfBirth = monthOfBirth;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNotificationChannelList(List<NotificationChannel> notificationChannelList) {
        this.notificationChannelList = notificationChannelList;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlexureConsents(PlexureConstents plexureConsents) {
        this.plexureConsents = plexureConsents;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public void setPreferredNotification(Integer preferredNotification) {
        this.preferredNotification = preferredNotification;
    }

    public void setPrivacyInfo(PrivacyInfo privacyInfo) {
        this.privacyInfo = privacyInfo;
    }

    public void setReceivePromotions(Boolean receivePromotions) {
        this.receivePromotions = receivePromotions;
    }

    public void setTimeOfLastAuthentication(String timeOfLastAuthentication) {
        this.timeOfLastAuthentication = timeOfLastAuthentication;
    }

    public void setTimeOfLastPasswordChange(String timeOfLastPasswordChange) {
        this.timeOfLastPasswordChange = timeOfLastPasswordChange;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTouAcceptanceDate(String touAcceptanceDate) {
        this.touAcceptanceDate = touAcceptanceDate;
    }

    public void setUnacceptedRevisions(List<UnacceptedRevisions> unacceptedRevisions) {
        this.unacceptedRevisions = unacceptedRevisions;
    }

    public void setUserCategory(String userCategory) {
        this.userCategory = userCategory;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setYearOfBirth(Integer yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}
