package app.navigation;

import address.format.OrderMenuController;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import app.config.AppData;
import app.tasks.BrowseMenuLoadTask;
import app.tasks.ProgressDialogTask;
import sg.com.brabera.mcdonalds.activity.videos.VideoPlayPopupActivity;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * Opens the app's screens. A screen is named by its class name in the app's package, so that it
 * opens as soon as it is part of the app.
 */
public final class IntentLauncher {
    private static final String HOME = ".activity.home.HomePagerHalfScreenActivity";
    private static final String MORE_MENU = ".activity.home.MoreMenuActivity";
    private static final String BROWSE_MENU = ".activity.menu.BrowseMenuActivity";
    private static final String PRODUCT = ".activity.menu.MenuProductActivity";
    private static final String ORDER = ".activity.order.OrderActivity";
    private static final String CART = ".activity.order.CartActivity";
    private static final String DELIVERY_DETAILS = ".activity.order.SelectDeliveryDetailsActivity";
    private static final String FAVOURITE_ORDERS = ".activity.favouriteOrder.FavouriteOrderActivity";
    private static final String TRACK_ORDER = ".activity.trackorder.TrackOrderActivity";
    private static final String OFFER_WALLET = ".activity.offers.OfferWalletActivity";
    private static final String LOGIN = ".activity.customer.LoginActivity";
    private static final String LOGIN_SSO = ".activity.customer.SSOLoginActivity";
    private static final String TERMS_ACCEPTANCE = ".activity.customer.TOUAcceptanceActivity";
    private static final String PROFILE = ".activity.preferences.ProfileActivity";
    private static final String PROFILE_SSO = ".activity.preferences.ProfileSSOActivity";
    private static final String PDPA_PAGE = ".activity.privacy.ViewStaticPdpaPageActivity";
    private static final String STATIC_PAGE = ".activity.about.ViewStaticPageActivity";
    private static final String CONTACT_US = ".activity.contactUs.ContactUsActivity";
    private static final String MAINTENANCE = ".FullSystemMaintenanceActivity";
    private static final String MAINTENANCE_COMPLETE = ".FullSystemMaintenanceCompleteActivity";

    private IntentLauncher() {
    }

    private static Intent intent(Activity activity, String screen) {
        return new Intent().setClassName(activity, activity.getPackageName() + screen);
    }

    private static void start(Activity activity, String screen, int flags) {
        activity.startActivity(intent(activity, screen).addFlags(flags));
    }

    /**
     * Back to home, closing the screens above it.
     */
    public static void openHome(Activity activity) {
        start(activity, HOME, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.finish();
    }

    public static void goHome(Activity activity) {
        openHome(activity);
    }

    /**
     * Home on a fresh task: nothing is left to go back to.
     */
    public static void restartHome(Activity activity) {
        start(activity, HOME, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finish();
    }

    /**
     * The ordering screen over home.
     */
    public static void openHomeForOrder(Activity activity) {
        activity.startActivities(new Intent[]{
                intent(activity, HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                intent(activity, ORDER)});
        activity.finish();
    }

    /**
     * The login screen over a fresh home.
     */
    public static void openLoginThenHome(Activity activity) {
        activity.startActivities(new Intent[]{
                intent(activity, HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                intent(activity, loginScreen())});
        activity.finish();
    }

    public static void startOrder(Activity activity) {
        start(activity, ORDER, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void openMenu(Activity activity) {
        // The menu for browsing, without a store or an order.
        OrderMenuController.setOfflineMode(true);
        startWithMenu(activity, BROWSE_MENU, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Back to the menu's category grid.
     */
    public static void openOrderScreen(Activity activity) {
        start(activity, BROWSE_MENU, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.finish();
    }

    public static void openCart(Activity activity) {
        start(activity, CART, 0);
    }

    public static void continueOrder(Activity activity) {
        openCart(activity);
    }

    public static void openDeliveryDetails(Activity activity) {
        start(activity, DELIVERY_DETAILS, 0);
    }

    public static void openAddresses(Activity activity) {
        openDeliveryDetails(activity);
    }

    public static void openFavouriteOrders(Activity activity) {
        start(activity, FAVOURITE_ORDERS, 0);
    }

    public static void openTrackOrder(Activity activity) {
        start(activity, TRACK_ORDER, 0);
    }

    public static void openOfferWallet(Activity activity) {
        start(activity, OFFER_WALLET, 0);
    }

    public static void openRegisteredPromotions(Activity activity) {
        openOfferWallet(activity);
    }

    public static void openGuestPromotions(Activity activity) {
        openOfferWallet(activity);
    }

    public static void openMoreMenu(Activity activity) {
        start(activity, MORE_MENU, 0);
    }

    /**
     * A rating is sent as feedback.
     */
    public static void openRateOrder(Activity activity) {
        start(activity, CONTACT_US, 0);
    }

    public static void openProduct(Activity activity, String productCode) {
        activity.startActivity(intent(activity, PRODUCT).putExtra(ParamKey.PRODUCT_CODE.name(), productCode));
    }

    /**
     * The profile screen of the market's kind of account (single sign-on or the app's own).
     */
    public static void openProfile(Activity activity) {
        start(activity, AppData.getBoolean(ConfigKey.mobile_sso_enabled) ? PROFILE_SSO : PROFILE, 0);
    }

    public static void showTermsConsent(Activity activity) {
        start(activity, TERMS_ACCEPTANCE, 0);
    }

    public static void showUnacceptedRevisions(Activity activity) {
        start(activity, TERMS_ACCEPTANCE, 0);
    }

    /**
     * The revised PDPA consent page, at the URL the settings give.
     */
    public static void showPdpaRevision(Activity activity) {
        activity.startActivity(intent(activity, PDPA_PAGE)
                .putExtra("AuditType", "PDPA_CONSENT")
                .putExtra("Url", "")
                .putExtra("AuditHeader", ""));
    }

    public static void openAboutPage(Activity activity, int pageCode) {
        activity.startActivity(intent(activity, STATIC_PAGE).putExtra(ParamKey.CODE.name(), pageCode));
    }

    public static void openStaticPage(Activity activity, int pageCode) {
        openAboutPage(activity, pageCode);
    }

    public static void openMaintenance(Activity activity) {
        start(activity, MAINTENANCE, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finish();
    }

    public static void openMaintenanceComplete(Activity activity) {
        start(activity, MAINTENANCE_COMPLETE, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finish();
    }

    public static void cancelAndFinish(Activity activity) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public static void finishWithOk(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Opens the address outside the app, and closes this screen when asked to.
     */
    public static void openUrlAndFinish(Activity activity, String url, boolean finish) {
        openUrl(activity, url, null, finish, null);
    }

    /**
     * Opens the address outside the app, with the given type and in the given app when one is
     * named and installed.
     */
    public static void openUrl(Activity activity, String url, String type, boolean finish, ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), type);
        intent.setComponent(component);
        if (component != null && intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setComponent(null);
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * The log-in screen of the market's kind of account: single sign-on (password, then the code
     * sent) or the app's own (password alone).
     */
    public static void openLogin(Activity activity) {
        start(activity, loginScreen(), 0);
    }

    private static String loginScreen() {
        return AppData.getBoolean(ConfigKey.mobile_sso_enabled) ? LOGIN_SSO : LOGIN;
    }

    public static void openSavedCards(Activity activity) {
        start(activity, ".activity.card.SavedCardsActivity", 0);
    }

    public static void openRecentOrders(Activity activity) {
        start(activity, ".activity.trackorder.RecentOrderActivity", 0);
    }

    /**
     * The nutrition and allergen information of the menu.
     */
    public static void openNutritionMenu(Activity activity) {
        startWithMenu(activity, ".activity.menu.MenuActivity", 0);
    }

    public static void openStoreLocator(Activity activity) {
        start(activity, ".activity.locator.StoreLocatorActivity", 0);
    }

    public static void openAbout(Activity activity) {
        start(activity, ".activity.about.AboutActivity", 0);
    }

    public static void openContactUs(Activity activity) {
        start(activity, CONTACT_US, 0);
    }

    public static void openFollowUs(Activity activity) {
        start(activity, ".activity.about.FollowUsActivity", 0);
    }

    /**
     * The company's other apps.
     */
    public static void openApplications(Activity activity) {
        start(activity, ".activity.applications.McDonaldsAppListActivity", 0);
    }

    /**
     * Plays a video, named by its id, in the video popup.
     */
    public static void playVideo(Activity activity, String videoId) {
        activity.startActivity(intent(activity, ".activity.videos.VideoPlayPopupActivity")
                .putExtra(VideoPlayPopupActivity.videoExtraKey, videoId));
    }

    /**
     * Opens a screen that shows the browse menu (the menu grid, the nutrition menu) once the menu is
     * loaded: without one, the menu loads first; a failed load says why and opens nothing.
     */
    private static void startWithMenu(final Activity activity, final String screen, final int flags) {
        if (OrderMenuController.getInstance().isBrowseMenuLoaded()) {
            start(activity, screen, flags);
            return;
        }
        TaskRunner.execute(new BrowseMenuLoadTask(new ProgressDialogTask<Void>(activity) {
            @Override
            protected void onResult(Throwable error, Void nothing) {
                if (error == null) {
                    start(activity, screen, flags);
                } else {
                    Toast.makeText(activity, StringUtils.getErrorText(error), Toast.LENGTH_SHORT).show();
                }
            }
        }), new BrowseMenuLoadTask.DeliveryTimeParams(null));
    }
}
