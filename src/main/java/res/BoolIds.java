package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class BoolIds {
    public static final int useAlternateInfoMessage = R.bool.useAlternateInfoMessage;

    private BoolIds() {
    }
}
