package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class ArrayResIds {
    public static final int emailSubjects = R.array.emailSubjects;
    public static final int feedbackTypes = R.array.feedbackTypes;
    public static final int gdpr_aboutpage_code = R.array.gdpr_aboutpage_code;
    public static final int supported_languages = R.array.supported_languages;
    public static final int test_servers = R.array.test_servers;

    private ArrayResIds() {
    }
}
