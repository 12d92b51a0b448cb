/*
 * Collects drawable resource ids under constants. Any constant with capital letters points to the
 * R field of the same name in lowercase, since drawable file names must be lowercase. The other
 * constants repeat the R name exactly.
 */
package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class DrawableIds {
    /**
     * For example, daypartBreakfast refers to R.drawable.daypartbreakfast, so searching the
     * resources for the constant's spelling will not find the file.
     */
    public static final int daypartBreakfast = R.drawable.daypartbreakfast;
    public static final int daypartRegular = R.drawable.daypartregular;
    public static final int F = R.drawable.f;
    public static final int H = R.drawable.h;
    public static final int M = R.drawable.m;
    /**
     * action_bar_icon and actionbar_icon are two separate drawables with separate ids, so swapping
     * them changes the image.
     */
    public static final int action_bar_icon = R.drawable.action_bar_icon;
    public static final int actionbar_icon = R.drawable.actionbar_icon;
    public static final int alert_icon = R.drawable.alert_icon;
    public static final int allergen_icon = R.drawable.allergen_icon;
    /**
     * appIcon points to R.drawable.appicon, a different resource from ic_launcher_with_border.
     */
    public static final int appIcon = R.drawable.appicon;
    public static final int buttonBackground = R.drawable.buttonbackground;
    public static final int buttonSelected = R.drawable.buttonselected;
    public static final int buttonUnselected = R.drawable.buttonunselected;
    public static final int category_icon1 = R.drawable.category_icon1;
    public static final int category_icon2 = R.drawable.category_icon2;
    public static final int customize_button_background = R.drawable.customize_button_background;
    public static final int delivery_icon = R.drawable.delivery_icon;
    /**
     * Suffixed names such as delivery_icon_el_cy, home_bottomlefttext_el and img_no_order_gr are
     * resources of their own. Android's folder qualifiers do not pick them, so code has to choose
     * them explicitly.
     */
    public static final int delivery_icon_el_cy = R.drawable.delivery_icon_el_cy;
    /**
     * dialogIcon (R.drawable.dialogicon) and dialog_icon differ only by an underscore yet are
     * separate resources; the same holds for infoIcon and info_icon.
     */
    public static final int dialogIcon = R.drawable.dialogicon;
    public static final int dialog_icon = R.drawable.dialog_icon;
    public static final int favouritesTabIconNoLabel = R.drawable.favouritestabiconnolabel;
    public static final int homeTabIconNoLabel = R.drawable.hometabiconnolabel;
    public static final int home_bottomlefttext = R.drawable.home_bottomlefttext;
    public static final int home_bottomlefttext_el = R.drawable.home_bottomlefttext_el;
    /**
     * ic_allergen and allergen_icon are likewise separate ids.
     */
    public static final int ic_allergen = R.drawable.ic_allergen;
    public static final int ic_group_collapsed = R.drawable.ic_group_collapsed;
    public static final int ic_group_expanded = R.drawable.ic_group_expanded;
    public static final int ic_launcher_with_border = R.drawable.ic_launcher_with_border;
    public static final int ic_nutrition = R.drawable.ic_nutrition;
    public static final int icon_facebook = R.drawable.icon_facebook;
    public static final int icon_instagram = R.drawable.icon_instagram;
    public static final int icon_twitter = R.drawable.icon_twitter;
    public static final int icon_youtube = R.drawable.icon_youtube;
    public static final int img_no_order = R.drawable.img_no_order;
    public static final int img_no_order_gr = R.drawable.img_no_order_gr;
    public static final int infoIcon = R.drawable.infoicon;
    public static final int info_icon = R.drawable.info_icon;
    public static final int map_marker = R.drawable.map_marker;
    public static final int menuTabIconNoLabel = R.drawable.menutabiconnolabel;
    /**
     * menuTabIconSelected, menuTabIconSelectedNoLabel and menuTabIconNoLabel are three separate
     * drawables.
     */
    public static final int menuTabIconSelected = R.drawable.menutabiconselected;
    public static final int menuTabIconSelectedNoLabel = R.drawable.menutabiconselectednolabel;
    public static final int moreTabIconNoLabel = R.drawable.moretabiconnolabel;
    public static final int placeholder = R.drawable.placeholder;
    /**
     * placeholderThumb refers to R.drawable.placeholderthumb, a different image from placeholder.
     */
    public static final int placeholderThumb = R.drawable.placeholderthumb;
    public static final int progressIcon = R.drawable.progressicon;
    public static final int trackOrderTabIconNoLabel = R.drawable.trackordertabiconnolabel;
    public static final int warning = R.drawable.warning;
    public static final int widget_indicator = R.drawable.widget_indicator;
    /**
     * widget_indicator and widget_indicator_current are two drawables with their own ids.
     */
    public static final int widget_indicator_current = R.drawable.widget_indicator_current;

    /**
     * The constructor is private so the holder is never instantiated.
     */
    private DrawableIds() {
    }
}
