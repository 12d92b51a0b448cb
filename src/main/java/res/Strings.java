/*
 * Holds string resource ids under constants named exactly like their R.string fields, so a single
 * search finds both a constant and its R field.
 */
package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class Strings {
    public static final int emailInvalid = R.string.emailInvalid;
    public static final int emailRequiredKorea = R.string.emailRequiredKorea;
    /**
     * fieldRequired, fieldRequiredOther and fieldRequiredVariant are three separate strings, each
     * with its own id.
     */
    public static final int fieldRequired = R.string.fieldRequired;
    public static final int fieldRequiredOther = R.string.fieldRequiredOther;
    public static final int fieldRequiredVariant = R.string.fieldRequiredVariant;
    public static final int localeChangeMessage = R.string.localeChangeMessage;
    public static final int localeChangeTitle = R.string.localeChangeTitle;
    /**
     * Each password message is a resource of its own, and no constant here combines two of them,
     * so choosing a message means choosing its id.
     */
    public static final int passwordDigitMin = R.string.passwordDigitMin;
    public static final int passwordLowercaseAndDigitMin = R.string.passwordLowercaseAndDigitMin;
    public static final int passwordLowercaseAndUppercaseMin = R.string.passwordLowercaseAndUppercaseMin;
    public static final int passwordLowercaseMin = R.string.passwordLowercaseMin;
    public static final int passwordRequired = R.string.passwordRequired;
    public static final int passwordTooLong = R.string.passwordTooLong;
    public static final int passwordTooShort = R.string.passwordTooShort;
    public static final int passwordUppercaseAndDigitMin = R.string.passwordUppercaseAndDigitMin;
    public static final int passwordUppercaseMin = R.string.passwordUppercaseMin;
    public static final int phoneInvalid = R.string.phoneInvalid;
    /**
     * The Korea, Malaysia and regional phoneRequired strings are distinct resources; choosing
     * among them is left to the caller.
     */
    public static final int phoneRequiredKorea = R.string.phoneRequiredKorea;
    public static final int phoneRequiredMalaysia = R.string.phoneRequiredMalaysia;
    public static final int phoneRequiredRegional = R.string.phoneRequiredRegional;
    public static final int phoneTooLong = R.string.phoneTooLong;
    public static final int phoneTooShort = R.string.phoneTooShort;
    /**
     * The username messages have separate ids as well.
     */
    public static final int usernameInvalidCharacters = R.string.usernameInvalidCharacters;
    public static final int usernameIsPhoneNumber = R.string.usernameIsPhoneNumber;
    public static final int usernameTooShort = R.string.usernameTooShort;

    /**
     * The constructor is private so no instance is made; the constants are read statically.
     */
    private Strings() {
    }
}
