/*
 * Keeps menu resource ids as constants. Each camel-cased constant points to a lowercase R.menu
 * field named after its menu file, for example browseMenu to R.menu.browsemenu; the rest repeat
 * the R name.
 */
package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class MenuIds {
    /**
     * accountLocked maps to R.menu.accountlocked, so searching the menu files for the camel-case
     * spelling finds nothing.
     */
    public static final int accountLocked = R.menu.accountlocked;
    public static final int activate = R.menu.activate;
    public static final int browseMenu = R.menu.browsemenu;
    public static final int change_password = R.menu.change_password;
    public static final int contactUs = R.menu.contactus;
    public static final int customize_all = R.menu.customize_all;
    public static final int customize_item_selection = R.menu.customize_item_selection;
    public static final int f = R.menu.f;
    /**
     * home_menu and menu_home are different menus with different ids despite their similar names.
     */
    public static final int home_menu = R.menu.home_menu;
    /**
     * menu_about and menu_about_app are separate menus.
     */
    public static final int menu_about = R.menu.menu_about;
    public static final int menu_about_app = R.menu.menu_about_app;
    public static final int menu_category = R.menu.menu_category;
    public static final int menu_click_ring_win = R.menu.menu_click_ring_win;
    public static final int menu_close = R.menu.menu_close;
    public static final int menu_home = R.menu.menu_home;
    public static final int menu_main = R.menu.menu_main;
    public static final int menu_popup = R.menu.menu_popup;
    public static final int menu_product = R.menu.menu_product;
    public static final int menu_static_page = R.menu.menu_static_page;
    public static final int menu_track_order = R.menu.menu_track_order;
    public static final int menu_verification = R.menu.menu_verification;
    public static final int order = R.menu.order;
    /**
     * orderCategory and orderCategoryPopup are two separate menu resources.
     */
    public static final int orderCategory = R.menu.ordercategory;
    public static final int orderCategoryPopup = R.menu.ordercategorypopup;
    public static final int overflow_menu = R.menu.overflow_menu;
    public static final int product_detail_add = R.menu.product_detail_add;
    public static final int popup_more = R.menu.popup_more;
    public static final int store_locator = R.menu.store_locator;
    public static final int tou_menu = R.menu.tou_menu;
    public static final int v = R.menu.v;
    public static final int viewStaticPdpaPage = R.menu.viewstaticpdpapage;
    /**
     * zorder_order_confirm and zorder_overflow keep their R names unchanged, prefix included.
     */
    public static final int zorder_order_confirm = R.menu.zorder_order_confirm;
    public static final int zorder_overflow = R.menu.zorder_overflow;

    /**
     * No instances are made; the class only carries constants.
     */
    private MenuIds() {
    }
}
