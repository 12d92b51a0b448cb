/*
 * Holds dimension resource ids as constants, each with the same name as its R.dimen field.
 */
package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class DimenIds {
    public static final int bottomBarHeightNoLabel = R.dimen.bottomBarHeightNoLabel;
    /**
     * The four button padding ids are separate resources, one for each side.
     */
    public static final int buttonPaddingBottom = R.dimen.buttonPaddingBottom;
    public static final int buttonPaddingLeft = R.dimen.buttonPaddingLeft;
    public static final int buttonPaddingRight = R.dimen.buttonPaddingRight;
    public static final int buttonPaddingTop = R.dimen.buttonPaddingTop;
    public static final int c = R.dimen.c;
    public static final int changeMenuLabelRightMargin = R.dimen.changeMenuLabelRightMargin;
    public static final int e = R.dimen.e;
    public static final int max_add_on_top_margin = R.dimen.max_add_on_top_margin;
    public static final int tabIconPaddingTop = R.dimen.tabIconPaddingTop;

    /**
     * Not instantiable; only the static ids are used.
     */
    private DimenIds() {
    }
}
