/*
 * Gathers color resource ids as constants of one holder, so callers refer to ColorIds instead of
 * R.color. Every constant here has exactly the name of its R field.
 */
package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class ColorIds {
    public static final int D = R.color.D;
    public static final int b = R.color.b;
    public static final int countdown_button = R.color.countdown_button;
    public static final int crw_link_color = R.color.crw_link_color;
    public static final int customize_button_text = R.color.customize_button_text;
    public static final int fn_offer_applied_text = R.color.fn_offer_applied_text;
    public static final int highlight = R.color.highlight;
    public static final int highlight_text = R.color.highlight_text;
    public static final int l = R.color.l;
    /**
     * linkColor and link_color are two separate resources with their own ids, so swapping them
     * changes the color shown.
     */
    public static final int linkColor = R.color.linkColor;
    public static final int link_color = R.color.link_color;
    public static final int list_divider = R.color.list_divider;
    public static final int mcblue = R.color.mcblue;
    public static final int mcd_red = R.color.mcd_red;
    public static final int menuTabLabelSelected = R.color.menuTabLabelSelected;
    public static final int panel_fade = R.color.panel_fade;
    public static final int quantity_text_color = R.color.quantity_text_color;
    public static final int resend_link_color = R.color.resend_link_color;
    /**
     * selectedText and unselectedText are separate resources with separate ids.
     */
    public static final int selectedText = R.color.selectedText;
    public static final int unselectedText = R.color.unselectedText;

    /**
     * The private constructor leaves only the static constants to use; no instance is made.
     */
    private ColorIds() {
    }
}
