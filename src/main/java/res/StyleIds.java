/*
 * Gathers style resource ids under the names of the R.style fields they copy, so that code can
 * refer to them through this one class.
 */
package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class StyleIds {
    public static final int AlertDialogCustom = R.style.AlertDialogCustom;
    public static final int DialogStyleDelivery = R.style.DialogStyleDelivery;
    public static final int alertDialogTheme = R.style.alertDialogTheme;
    public static final int alert_dialog = R.style.alert_dialog;
    public static final int alert_dialog_theme = R.style.alert_dialog_theme;
    public static final int b = R.style.b;
    public static final int dialogStyle = R.style.dialogStyle;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int dialog_style = R.style.dialog_style;
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int input_text_error = R.style.input_text_error;
    public static final int input_text_normal = R.style.input_text_normal;

    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private StyleIds() {
    }
}
