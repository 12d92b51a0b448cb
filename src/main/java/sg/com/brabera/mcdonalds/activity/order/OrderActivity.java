/*
 * Runs the order screen, which shows a delivery details panel (address, masked or plain mobile
 * number, delivery time) above a grid of menu categories. initContent sends analytics, reloads the
 * product catalog and starts a delivery store lookup. OrderLoadTask receives the result of that
 * lookup and either shows the grid or sends the user back to the delivery details selection. The
 * grid and its clicks need the browse menu to be loaded; until it is, a MenuProductsLoadTask is
 * started or joined, and CategoryGridTask or CategoryClickTask finishes the work once loading
 * ends. Options menu items, the hardware menu key and the popup all end in handleMenuItem.
 */
package sg.com.brabera.mcdonalds.activity.order;

import address.format.AddressFormatter;
import address.format.CartOrderManager;
import address.format.CustomerService;
import address.format.OrderMenuController;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiException;
import app.config.AppData;
import app.config.CartManager;
import app.config.CustomerSession;
import app.config.ProductCatalog;
import app.customize.CategoryAdapter;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.LoadDeliveryStoreTask;
import app.tasks.MenuProductsLoadTask;
import app.tasks.ProgressDialogTask;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sg.com.brabera.mcdonalds.activity.home.HomePagerHalfScreenActivity;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.AppInstallChecker;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.OrderDialogUtil;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Order Activity showing the Delivery Details and the Menu Categories.
 */
public class OrderActivity extends AppActivity {


    /**
     * Becomes true the first time the recent-order prompt is shown. showCategoryGrid runs many
     * times (on resume and after each load), so this flag keeps the prompt to once for the life of
     * this activity instance.
     */
    private boolean shownLastOrderDialog;
    /**
     * Address text stored in preferences under firstSelectAddress. It is reloaded in
     * onResumeContent and in the Japan branch of OrderLoadTask, and compared there with
     * currentAddressText.
     */
    private String savedSelectedAddress = "";
    /**
     * Formatted text of the session's current delivery address. A difference from
     * savedSelectedAddress means the delivery address has changed, and the user is then sent back
     * to the delivery details selection.
     */
    private String currentAddressText = "";


    /**
     * Opens the add screen only for a product that the current catalog finds, that is visible and
     * available, and whose price is not zero; any other product gets an OK-only warning dialog.
     * When no catalog is current, the method does nothing.
     */
    private void openProductDetail(String productCode) {
        DebugLogger.debug(getClass(), "handleBrowsingProduct:" + productCode);
        // The browse product code that showCategoryGrid read from this same field is cleared
        // first, so it is acted on only once, whether or not the product turns out to be
        // available.
        AppData.getInstance().setVersionName(null);

        if (ProductCatalog.getCurrent() != null) {
            Product product = ProductCatalog.getCurrent().findProduct(productCode);
            // compareTo is used instead of BigDecimal.equals because equals also compares scale.
            // With compareTo, a price of 0 and a price of 0.00 both count as zero, and both lead
            // to the not-available dialog.
            boolean productAvailable = (product != null)
                    && (OrderMenuController.getInstance().isProductVisible(product))
                    && (OrderMenuController.getInstance().isProductAvailable(product))
                    && (product.getPrice().compareTo(BigDecimal.ZERO) != 0);
            if (productAvailable) {
                Intent intent = new Intent(OrderActivity.this, OrderProductDetailAddActivity.class);
                intent.putExtra(MarketUtils.ParamKey.PRODUCT_CODE.name(), product.getProductCode());
                intent.putExtra(MarketUtils.ParamKey.NEXT_ACTIVITY.name(), HomePagerHalfScreenActivity.class);
                startActivity(intent);
            } else {
                // show message that product not available
                AlertDialog.Builder builder = DialogUtils.createBuilder(OrderActivity.this, StyleIds.AlertDialogCustom);
                builder.setIcon(DrawableIds.warning);
                builder.setTitle(getString(StringIds.error_popup_heading));
                builder.setMessage(getString(StringIds.info_product_currently_not_available));
                builder.setPositiveButton(StringIds.btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Fills the delivery details panel from the session's delivery address, the cart's order type
     * and config flags, then makes the panel visible. showCategoryGrid calls it every time it
     * runs, so the panel follows later changes to the session.
     */
    private void bindDeliveryViews() {
		/*
		 * Tapping the eat info opens the delivery details
		 */
        findViewById(ViewIds.tv_eat_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeDeliveryDetails(v);
            }
        });

        TextView deliveryAddresstv = (TextView) findViewById(ViewIds.delivery_address);
        AddressInfo addressInfo = CustomerSession.getInstance().getDeliveryAddress();
        int countryDialingCode = AppData.getInteger(MarketUtils.ConfigKey.market_id);
        boolean data_protection_enabled = AppData.getBoolean(MarketUtils.ConfigKey.data_protection_enabled);

        // With data protection on, the address is shown with one alias value masked. Without it,
        // the full formatted address is shown.
        if (data_protection_enabled)
        {
            String address = "";
            // The loop scans every address field and keeps the first alias value of the last field
            // whose code is 16, so a later matching field overrides an earlier one.
            for (int i = 0; i < addressInfo.getAddressFields().size(); i++) {
                if (addressInfo.getAddressFields().get(i).getAddressFieldCode() == 16) {
                    address = addressInfo.getAddressFields().get(i).getAliases().get(0).getValue();
                }
                ;
            }
            // Every occurrence of that alias in the formatted address is replaced by "**", unless
            // no alias was found.
            String formatted = AddressFormatter.getInstance().format(addressInfo);
            deliveryAddresstv.setText((address == null || address.isEmpty()) ? formatted : formatted.replace(address, "**"));

        } else {
            deliveryAddresstv.setText(AddressFormatter.getInstance().format(addressInfo));
        }

        TextView mobileTV = (TextView) findViewById(ViewIds.tv_mobile);
        TextView mobileValueTV = (TextView) findViewById(ViewIds.tv_mobile_val);

        /*
        Mobile sso for all stores if mobile_sso is enable
         */

        boolean mobileSsoEnabled = AppData.getBoolean(MarketUtils.ConfigKey.mobile_sso_enabled);

        // The mobile row is shown only when mobile SSO is enabled. Guests take the number from the
        // guest address; other customers take it from the delivery address.
        if (mobileSsoEnabled) {
            mobileTV.setVisibility(View.VISIBLE);
            mobileValueTV.setVisibility(View.VISIBLE);

            /* if it is guest user then mobile no will be taken from the guest address */
            if (CustomerService.getInstance().isGuest()) {
                AddressInfo guestInfo = CustomerSession.getInstance().getGuestAddress();
               if (AppData.getBoolean(MarketUtils.ConfigKey.data_protection_enabled)) {
                   String data = AddressFormatter.getInstance().formatPhone(guestInfo);
                   // This masks the fifth to eighth characters, for example "91234567890" becomes
                   // "9123****890". A number shorter than 8 characters is not shown.
                   if (data != null && data.length() >= 8) {
                       String start = data.substring(0, 4);
                       String end = data.substring(8);
                       mobileValueTV.setText(start + "****" + end);
                   }
               } else
               {
                   mobileValueTV.setText(AddressFormatter
                           .getInstance().formatPhone(guestInfo));
               }
            }

            else {
                AddressInfo addressInfo1 = CustomerSession.getInstance().getDeliveryAddress();
                if (AppData.getBoolean(MarketUtils.ConfigKey.data_protection_enabled)) {
                    String data = AddressFormatter.getInstance().formatPhone(addressInfo1);
                    // Registered customers get the same four-character mask. A number of fewer
                    // than 8 characters makes one of the substring calls throw; the exception is
                    // swallowed, and the text view keeps whatever it showed before. For example,
                    // "1234567" fails at substring(8).
                    if (data != null) {
                        String start;
                        String end;
                        try {
                            start = data.substring(0, 4);
                            end = data.substring(8);
                            mobileValueTV.setText(start + "****" + end);
                        } catch (Exception e) {}
                    }
                }
                else  {
                    mobileValueTV.setText(AddressFormatter.getInstance().formatPhone(addressInfo1));
                }
            }

        }
        else {
            // hide mobile no. field if mobile_sso_enabled is not enable
            mobileTV.setVisibility(View.GONE);
            mobileValueTV.setVisibility(View.GONE);
        }

        TextView deliveryTime = (TextView) findViewById(ViewIds.delivery_time);
        CartManager cartManager = CartManager.getInstance();
        MarketUtils.OrderType orderType = cartManager.getOrderType();
        String deliveryTimeText = null;

        // Immediate orders show the store's estimated delivery time as a range, and advance orders
        // show the cart's chosen time. With no delivery time for an advance order, the activity
        // finishes, but the text is still set with a null value before it closes.
        if (orderType == MarketUtils.OrderType.IMM) {
            Integer estimatedDeliveryTime = cartManager.getStore().getEstimatedDeliveryTime();
            deliveryTimeText = FormatUtils.formatIntegerRange(estimatedDeliveryTime);
        } else if (cartManager.getDeliveryTime() != null) {
            deliveryTimeText = FormatUtils.formatDateRange(cartManager.getDeliveryTime().getTime());
        } else {
            finish();
        }
        deliveryTime.setText(deliveryTimeText);

        findViewById(ViewIds.delivery_details).setVisibility(View.VISIBLE);
    }



    /**
     * Order of steps: inflate the layout, send analytics, leave offline mode, reload the catalog,
     * then start the store lookup. The grid itself is not built here; it appears only after
     * OrderLoadTask or onResumeContent decides the order can go ahead.
     */
    @Override
    public void initContent(Bundle inState) {
        setContentView(LayoutIds.order_main);
        // Which analytics path runs depends on whether containers are present. Without them, an
        // openScreen event with the customer type and login status is pushed to the data layer.
        // With them, the Firebase user_type property is set to guest or registered.
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (!AnalyticsTracker.getInstance().isContainersPresent()) {
                TagManager.getInstance(this).getDataLayer().pushEvent("openScreen",
                        DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
                                "loginStatus", CustomerService.getInstance().getLoginStatus(),
                                "screenName", "OrderScreen"));
            }

            if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
                if (CustomerService.getInstance().isGuest()) {
                    AnalyticsTracker.getInstance().getFirebaseAnalytics().setUserProperty("user_type","guest");
                } else if (CustomerService.getInstance().isLoggedIn()) {
                    AnalyticsTracker.getInstance().getFirebaseAnalytics().setUserProperty("user_type","registered");
                }
            }
        }
        // ensure that we are not in offline mode
        OrderMenuController.setOfflineMode(false);
        // The order's menu is loaded for its store and time: a menu loaded before (such as the
        // browse menu of another day part) is dropped.
        ProductCatalog.load();
        // get the completion time to use for store selection
        MarketUtils.OrderType orderType = CartManager.getInstance().getOrderType();
        // A missing order type is treated as immediate, so the store is selected for the current
        // time.
        if (orderType == null) {
            orderType = MarketUtils.OrderType.IMM;
        }
        Calendar completionTime;
        // Advance orders select the store for the delivery time held in the cart; immediate orders
        // use the current calendar.
        if (orderType == MarketUtils.OrderType.ADV) {
            completionTime = CartManager.getInstance().getDeliveryTime();
        } else {
            completionTime = CalendarUtils.getCalendar();
        }
        boolean addressTimeout = PreferenceStore.getBoolean(PreferenceStore.PrefKey.address_timeout);
        DebugLogger.debug(getClass(), "PreferenceTools address_timeout doOnCreate" + PreferenceStore.getBoolean(PreferenceStore.PrefKey.address_timeout));
        LoadDeliveryStoreTask.StoreSelectionParams storeSelectionParams;
        // The third argument passed to StoreSelectionParams is the inverse of the address_timeout
        // preference.
        if (addressTimeout) {
            storeSelectionParams = new LoadDeliveryStoreTask.StoreSelectionParams(orderType, completionTime, false);
        } else {
            storeSelectionParams = new LoadDeliveryStoreTask.StoreSelectionParams(orderType, completionTime, true);
        }
        // OrderLoadTask is the callback for the store task, so its onResult runs after the lookup
        // ends and decides what the screen does next.
        OrderLoadTask cOrderLoadTask = new OrderLoadTask(this, null);
        LoadDeliveryStoreTask loadStoreTask = new LoadDeliveryStoreTask(cOrderLoadTask);
        TaskRunner.execute(loadStoreTask, storeSelectionParams);
    }

    /**
     * Runs on every resume. It shows the grid only when the cart is ready for ordering,
     * address_timeout is true and the current formatted address equals the saved one. Otherwise,
     * outside the Japan market, it opens the delivery details selection and finishes. For example,
     * a saved "1 Main St" against a current "2 Main St" leaves the screen.
     */
    @Override
    protected void onResumeContent() {
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
            AnalyticsTracker.getInstance().trackScreenView("Menu Categories");
        }
        // Invalidating the options menu makes onPrepareOptionsMenu run again, so the home icon
        // shows the current day part.
        invalidateOptionsMenu();
        /* get the saved selected address from preferences		 */
        boolean addressTimeout = PreferenceStore.getBoolean(PreferenceStore.PrefKey.address_timeout);
        DebugLogger.debug(getClass(), "PreferenceTools address_timeout doOnCreate" +  PreferenceStore.getBoolean(PreferenceStore.PrefKey.address_timeout));
        savedSelectedAddress = PreferenceStore.getPlainStringFromAppPrefs(PreferenceStore.PrefKey.firstSelectAddress);

        AddressInfo addressInfo = CustomerSession.getInstance().getDeliveryAddress();

        /* get the current selected address		 */
        currentAddressText = AddressFormatter.getInstance().format(addressInfo);
        int countryDialingCode = AppData.getInteger(MarketUtils.ConfigKey.market_id);

        // determine which page to go back
        if (CartOrderManager.getInstance().isReadyForOrder() && addressTimeout && (currentAddressText.equals(savedSelectedAddress))) {
            showCategoryGrid();
        } else {

            // In the Japan market nothing happens here when the check fails; the final block of
            // OrderLoadTask.onResult performs the same comparison and redirect.
            if (countryDialingCode != MarketUtils.CountryDialingCode.JAPAN.getCode()) {
                startActivity(new Intent(this, SelectDeliveryDetailsActivity.class));
                finish();
            }
        }

    }

    /**
     * Display the menu categories for the selected ordering method
     */

    public void showCategoryGrid() {
        // switch to menu category grid mode
        //For greek version we have custom category icon
        String mCurrentLang = LocaleManager.getCurrentLanguageTag();
        // The el-CY language tag uses category_icon1; every other tag uses category_icon2. The
        // chosen icon is drawn above the category tree button text.
        Drawable categoryIcon = mCurrentLang.equals("el-CY")
                ? getResources().getDrawable(DrawableIds.category_icon1)
                : getResources().getDrawable(DrawableIds.category_icon2);
        // To show that the Top level List of category is a tap button :
        // We make the Text outline surrounding the Text of Tree Button Category
        TextView categoryTreeButton = (TextView) findViewById(ViewIds.tv_category_tree);
        TextView categoryTitle = (TextView) findViewById(ViewIds.tv_category_title);
        categoryTreeButton.setCompoundDrawablesWithIntrinsicBounds(null, categoryIcon, null, null);
        categoryTitle.setTextColor(getResources().getColor(ColorIds.mcd_red));

        // Enables the up arrow and hides the home icon. The mask argument limits the change to
        // DISPLAY_SHOW_HOME and leaves the other display options as they were.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        // The browse product code is read before anything else, because openProductDetail clears
        // the stored value once it runs.
        String browseProductCode = AppData.getInstance().getVersionName();
        // Until the browse menu is loaded, a load is started if none exists or the last one has
        // finished. If a load is running, the grid is shown again when it finishes, so the
        // product check then sees a loaded menu.
        if (!OrderMenuController.getInstance().isBrowseMenuLoaded()) {
            MenuProductsLoadTask menuProductsLoader = TaskRunner
                    .findTask(MenuProductsLoadTask.class);
            // execute the menu products load task if it is finished or has not
            // run before
            if ((menuProductsLoader == null)
                    || (menuProductsLoader.getStatus() == AsyncTask.Status.FINISHED)) {
                MenuProductsLoadTask loadTask = new MenuProductsLoadTask(new CategoryGridTask());
                TaskRunner.execute(loadTask);
            } else {
                // A load that is still running gets another callback rather than a second
                // concurrent load. That CategoryGridTask reruns this method when the load ends.
                menuProductsLoader.attachCallback(new CategoryGridTask());
            }
        }
        // set the common category grid
        GridView gridView = (GridView) findViewById(ViewIds.gridview);
        // The adapter is built from the categories available right now, even when the browse menu
        // is still loading. CategoryGridTask later rebuilds it from the loaded menu.
        List<DisplayCategory> categories = OrderMenuController.getInstance()
                .getNonCondimentCategories();
        gridView.setAdapter(new CategoryAdapter(this, categories,
                CartOrderManager.getInstance().getDayPart()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // A tap before the browse menu is loaded records the position in a
                // CategoryClickTask. The category screen then opens after the load, instead of the
                // tap being lost.
                if (!OrderMenuController.getInstance().isBrowseMenuLoaded()) {
                    CategoryClickTask clickTask = new CategoryClickTask(position);
                    MenuProductsLoadTask mpl = TaskRunner
                            .findTask(MenuProductsLoadTask.class);
                    // if the task is not created, create and start it, otherwise as long as it is not finished, add to queue
                    if ((mpl == null)
                            || (mpl.getStatus() == AsyncTask.Status.FINISHED)) {
                        mpl = new MenuProductsLoadTask(clickTask);
                        TaskRunner.execute(mpl);
                    } else {
                        mpl.attachCallback(clickTask);
                    }
                } else {
                    // A position past the end of the current category list is ignored, for example
                    // after the list has shrunk since the adapter was set.
                    if (position < OrderMenuController.getInstance()
                            .getNonCondimentCategories().size()) {
                        // Handle category being selected

                        DisplayCategory dsm = OrderMenuController
                                .getInstance().getNonCondimentCategories()
                                .get(position);
                        String categoryname = dsm.getCategoryName();
                        if (AnalyticsTracker.getInstance().isContainersPresent()) {
                            AnalyticsTracker.getInstance().trackEvent("menu", categoryname,
                                    "category_click");
                        }
                        Intent intent = new Intent(getBaseContext(),
                                OrderCategoryActivity.class);
                        // The CATEGORY_ID extra carries the grid position, not a value read from
                        // the DisplayCategory.
                        intent.putExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), position);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                }
            }
        });

        // open the product passed with the intent
        Intent intent = getIntent();
        String productCode = intent.getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
        // A product code passed in the launching intent opens the product screen over the grid once.
        if (!StringUtils.isBlank(productCode)) {
            // The extra is removed from the activity's own intent so that later reruns of this
            // method, on resume or after a load, do not open the same product again.
            intent.removeExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
            intent = new Intent(this, OrderProductActivity.class);
            intent.putExtra(MarketUtils.ParamKey.PRODUCT_CODE.name(), productCode);
            startActivity(intent);
        }
        // show product detail activity for the product code being browsed
        if (browseProductCode != null) {
            if (OrderMenuController.getInstance().isBrowseMenuLoaded()) {
                openProductDetail(browseProductCode);
            }
        }
        bindDeliveryViews();

        // prompt user with dialog to continue last order or remind later or
        // browse new order if applicable
        if (!shownLastOrderDialog) {
            long lastOrderTime = PreferenceStore.getLongValue(PreferenceStore.PrefKey.last_order_time);
            // The prompt depends on the stored last order time. The isFinishing check keeps a
            // dialog from being attached to an activity that is already closing.
            if (OrderDialogUtil.isRecentOrder(lastOrderTime)) {
                shownLastOrderDialog = true;
                if (!isFinishing()) {
                    // Decline opens order tracking and closes this screen. Remind later opens home
                    // without finishing this screen. Accept and cancel leave the user on the
                    // category grid.
                    OrderDialogUtil.showOrderOptionsDialog(this, new OrderDialogUtil.OrderPromptListener() {
                        @Override
                        public void onDecline() {
                            IntentLauncher.openTrackOrder(OrderActivity.this);
                            finish();
                        }

                        @Override
                        public void onRemindLater() {
                            IntentLauncher.openHome(OrderActivity.this);
                        }

                        @Override
                        public void onAccept() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        }

        // The third-party delivery notice appears only when the Android third-party flag is on and
        // the store's third-party delivery reason id is 1. In every other case the notice body is
        // hidden and the standard legal message is shown.
        if (AppData.getBoolean(MarketUtils.ConfigKey.android_third_party_delivery_enabled)
                && CartManager.getInstance().getStore().getThirdPartyDeliveryReasonId() == 1) {
            RelativeLayout bodyView = (RelativeLayout) findViewById(ViewIds.body_layout);
            bodyView.setVisibility(View.VISIBLE);
            findViewById(ViewIds.delivery_notice).setVisibility(View.VISIBLE);
            TextView deliveryHeadingTV = (TextView) findViewById(ViewIds.tv_heading);
            TextView deliveryDesTV = (TextView) findViewById(ViewIds.delivery_link);
            TextView description = (TextView) findViewById(ViewIds.legal_message);
            description.setText(StringIds.info_third_party_delivery);

            final String deliveryName = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_name);
            String enDelivery = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_notice_1_en);
            String localDelivery = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_notice_1_local);

            String enDes = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_url_text_en);
            String localDes = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_url_text_local);

            String defaultNotice = getString(StringIds.local_third_party_delivery_notice, deliveryName);
            String defaultDes = getString(StringIds.local_third_party_delivery_link,deliveryName);

            String des;
            // Link text follows the default locale: English uses the en setting, and any other
            // language uses the local setting. If the chosen setting is null, the text falls back
            // to the string resource filled with the delivery name.
            if ("en".equals(LocaleManager.getDefaultLocale().getLanguage())) {
                des = enDes != null ? enDes : defaultDes;
            } else {
                des = localDes != null ? localDes : defaultDes;
            }

            deliveryHeadingTV.setText(getString(StringIds.local_third_party_delivery_notice,deliveryName));
            deliveryDesTV.setText(des);
            findViewById(ViewIds.delivery_notice).setVisibility(View.VISIBLE);

            deliveryDesTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With tag manager enabled, a click pushes an event named LinkoutTo followed
                    // by the delivery name, for example "LinkoutToX" for a delivery name of "X".
                    if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
                        TagManager tagManager = TagManager.getInstance(OrderActivity.this);
                        DataLayer dataLayer = tagManager.getDataLayer();
                        dataLayer.push(DataLayer.mapOf("event", new StringBuilder().append("LinkoutTo").append(deliveryName).toString()));
                    }
                    String deliveryAppName, playStoreURL;
                    deliveryAppName = AppData.getSetting(MarketUtils.ConfigKey.android_third_party_delivery_url);
                    playStoreURL = AppData.getSetting(MarketUtils.ConfigKey.android_third_party_app_store_url);

                    // When an app store URL is configured: a delivery setting containing "http" is
                    // opened as a web link; a package name that is installed is launched directly;
                    // anything else opens the store URL. Without a store URL, the delivery setting
                    // itself is opened as a link.
                    if (null != playStoreURL) {
                        if (null != deliveryAppName && deliveryAppName.contains("http")) {
                            IntentLauncher.openUrlAndFinish(OrderActivity.this, deliveryAppName, false);
                        } else if (null != deliveryAppName && AppInstallChecker.isAppInstalled(OrderActivity.this, deliveryAppName)) {
                            Intent launchIntent = new Intent();
                            PackageManager packageManager = getPackageManager();
                            launchIntent = packageManager.getLaunchIntentForPackage(deliveryAppName);
                            // The flags start the delivery app in its own task, bringing an
                            // existing instance forward instead of stacking a copy on this app's
                            // task.
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(launchIntent);
                        } else {
                            IntentLauncher.openUrlAndFinish(OrderActivity.this, playStoreURL, false);
                        }
                    }
                    else
                    {
                        IntentLauncher.openUrlAndFinish(OrderActivity.this, deliveryAppName, false);

                    }
                }
            });
        } else {
            RelativeLayout bodyView = (RelativeLayout) findViewById(ViewIds.body_layout);
            bodyView.setVisibility(View.GONE);
            TextView legal = (TextView) findViewById(ViewIds.legal_message);
            legal.setText(StringIds.info_legal_message);
            findViewById(ViewIds.delivery_notice).setVisibility(View.GONE);

        }

    }

    // Handles a selected menu item
    public void handleMenuItem(int menuItemId) {
        // android.R.id.home is the up arrow enabled in showCategoryGrid, and it cancels and
        // finishes this screen. Ids that match no branch are ignored.
        if (menuItemId == android.R.id.home) {
            IntentLauncher.cancelAndFinish(this);
        } else if (menuItemId == ViewIds.home) {
            // Returns to Menu Home
            IntentLauncher.continueOrder(this);
        } else if (menuItemId == ViewIds.menu_view_delivery_details) {
            // Open Delivery Details
            IntentLauncher.openDeliveryDetails(this);
        } else if (menuItemId == ViewIds.favourite_orders) {
            // Favourite Orders Menu
            IntentLauncher.openFavouriteOrders(this);
        } else if (menuItemId == ViewIds.menu_change_orderpage) {
            // The popup is anchored to the view that has the menu item's id, the same anchor the
            // hardware menu key uses.
            showPopup(findViewById(menuItemId));

        }
    }


    /**
     * The view argument is ignored. The eat info label registers this as its click handler in
     * bindDeliveryViews.
     */
    public void changeDeliveryDetails(View v) {
        IntentLauncher.openDeliveryDetails(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order menu is inflated, and returning true makes the framework display it.
        getMenuInflater().inflate(MenuIds.order, menu);
        boolean favourite_order_status = AppData.getBoolean(
                MarketUtils.ConfigKey.mobile_android_enable_favourite_order);
        Integer apiVersion = AppData.getInteger(
                MarketUtils.ConfigKey.rest_api_version);
        MenuItem favouriteOrder = menu
                .findItem(ViewIds.favourite_orders);
        // the favourite orders option is always hidden
        favouriteOrder.setVisible(false);
        return true;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key shows the popup instead of the options menu. Returning true
        // consumes the key-up, so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showPopup(findViewById(ViewIds.menu_change_orderpage));
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ids that handleMenuItem does not match.
        handleMenuItem(item.getItemId());
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The home item's icon tracks the current day part. This runs again after each
        // invalidateOptionsMenu call in onResumeContent.
        menu.findItem(ViewIds.home).setIcon(
                OrderMenuController.getInstance().getDayPartIconRes());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the popup from menu_popup and passes each title through condensedFontText. Clicks are
     * routed to handleMenuItem, so popup items behave the same as options menu items.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(MenuIds.menu_popup, popup.getMenu());
        int itemCount = popup.getMenu().size();
        for (int i = 0; i < itemCount; i++) {
            MenuItem item = popup.getMenu().getItem(i);
            item.setTitle(StringUtils.condensedFontText(item.getTitle()
                    .toString()));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuItem(item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    /**
     * Handles the result of loading the delivery store: shows the menu categories when the store
     * can take orders, otherwise informs the user or returns to the delivery details selection.
     */
    private class OrderLoadTask extends ProgressDialogTask<Void> {

        public OrderLoadTask(Activity activity, String smallImageUrl) {
            super(activity);

        }

        /**
         * On error: the two maintenance codes open maintenance screens and return; any other API
         * error reopens the delivery details selection and finishes; a non-API error only shows a
         * long toast. On success with no store the method returns early, which also skips the
         * Japan check at the end. A null store status counts as 0.
         */
        @Override
        protected void onResult(Throwable error, Void result) {
            int storeStatus;
            if (error != null) {
                if (error instanceof ApiException) {
                    ApiException apiException = (ApiException) error;
                    if (apiException.getErrorCode() == MarketUtils.ResultCode.ERROR_MAINTENANCE_FULL
                            .getCode()) {
                        IntentLauncher.openMaintenance(getActivity());
                        return;
                    } else if (apiException.getErrorCode() == MarketUtils.ResultCode.ERROR_MAINTENANCE_COMPLETE
                            .getCode()) {
                        IntentLauncher.openMaintenanceComplete(getActivity());
                        return;
                    } else {
                        Intent intent = new Intent(getActivity(), SelectDeliveryDetailsActivity.class);
                        getActivity().startActivity(intent);
                        OrderActivity.this.finish();
                   }
                } else {
                    Toast.makeText(getActivity(),
                            StringUtils.getErrorText(error), Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                if (CartManager.getInstance().getStore() == null)
                    return;

                if (CartManager.getInstance().getStore().getStoreStatus() == null) {
                    storeStatus = 0;
                } else {
                    storeStatus = CartManager.getInstance().getStore().getStoreStatus();
                }
                String description = getString(StringIds.info_store_can_not_take_onlineOrder);
                // Status 1 acts only when address_timeout is true. A ready cart shows the grid;
                // otherwise the user goes to the delivery details selection. With address_timeout
                // false, this branch does nothing.
                if (storeStatus == 1) {
                    /* boolean value will be true when timeout period has expired,false otherwise */
                    boolean addressTimeout = PreferenceStore.getBoolean(PreferenceStore.PrefKey.address_timeout);
                    DebugLogger.debug(getClass(), "PreferenceTools address_timeout" +  PreferenceStore.getBoolean(PreferenceStore.PrefKey.address_timeout));
                    if (addressTimeout) {
                        if (CartOrderManager.getInstance().isReadyForOrder()) {
                        showCategoryGrid();
                        // onResumeContent is called directly after the grid is shown. It re-checks
                        // the saved address and may close the screen straight away.
                        onResumeContent();
                    } else {
                        Intent intent = new Intent(getActivity(), SelectDeliveryDetailsActivity.class);
                        getActivity().startActivity(intent);
                        OrderActivity.this.finish();
                    }
                    }
                } else {
                    // For any status other than 1, the default message is replaced in the Japan
                    // market: status 2 uses a different message, and status 3 with on-hold reason
                    // 7 uses the campaign message with the formatted end time.
                    int countryDialingCode = AppData.getInteger(
                            MarketUtils.ConfigKey.market_id);
                    if (storeStatus == 2 && countryDialingCode == MarketUtils.CountryDialingCode.JAPAN.getCode()) {
                        description = getString(StringIds.info_store_can_not_take_online_order);
                    }
                    if (storeStatus == 3) {
                        if (countryDialingCode == MarketUtils.CountryDialingCode.JAPAN.getCode()) {
                            int OnHoldReason = CartManager.getInstance().getStore().getstoreOnHoldReasonID();

                            String endTime;
                            // A blank end time becomes an empty string. An end time that fails ISO
                            // parsing is logged and placed in the message exactly as received.
                            if (StringUtils.isBlank(CartManager.getInstance().getStore().getstoreOnHoldEndTime())) {
                                endTime = "";
                            } else {
                                endTime = CartManager.getInstance().getStore().getstoreOnHoldEndTime();
                                try {
                                    Date calEndTime = FormatUtils.parseIsoDateTime(endTime);
                                    endTime = FormatUtils.formatDateTime(calEndTime);
                                } catch (ParseException e) {
                                    DebugLogger.error(getClass(), "Exception", e);
                                }
                            }
                            if (OnHoldReason == 7)
                                description = getString(StringIds.info_store_can_not_take_order_campaign, endTime);
                        }

                    }
                    // No toast is shown when the store's on-hold reason id is 99; for every other
                    // id the chosen message is shown.
                    if (CartManager.getInstance().getStore().getstoreOnHoldReasonID() != 99) {
                        Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // In the Japan market, every path that did not return earlier (including errors shown
            // as a toast) re-reads the saved and current address. The user is sent to the delivery
            // details selection if the cart is not ready, address_timeout is false, or the
            // addresses differ.
            int countryDialingCodes = AppData.getInteger(MarketUtils.ConfigKey.market_id);
            if (countryDialingCodes == MarketUtils.CountryDialingCode.JAPAN.getCode()) {
                /* get the saved selected address from preferences		 */
                boolean addressTimeout = PreferenceStore.getBoolean(PreferenceStore.PrefKey.address_timeout);
                DebugLogger.debug(getClass(), "PreferenceTools address_timeout doOnCreate" +  PreferenceStore.getBoolean(PreferenceStore.PrefKey.address_timeout));
                savedSelectedAddress = PreferenceStore.getPlainStringFromAppPrefs(PreferenceStore.PrefKey.firstSelectAddress);

                AddressInfo addressInfo = CustomerSession.getInstance().getDeliveryAddress();

            /* get the current selected address		 */
                currentAddressText = AddressFormatter.getInstance().format(addressInfo);

                if (!(CartOrderManager.getInstance().isReadyForOrder()) || !(addressTimeout) ||
                        (!(currentAddressText.equals(savedSelectedAddress)))) {
                    Intent intent = new Intent(OrderActivity.this, SelectDeliveryDetailsActivity
                            .class);
                    startActivity(intent);
                    OrderActivity.this.finish();
                }
            }
        }
    }

    /**
     * Shows the category grid again once the menu has loaded.
     */
    private class CategoryGridTask extends ProgressDialogTask<Void> {

        public CategoryGridTask() {
            super(OrderActivity.this, false);
        }

        @Override
        protected void onResult(Throwable error, Void result) {
            // An error only shows a short toast and leaves the grid as it was. On success,
            // showCategoryGrid runs again with the browse menu loaded, which rebuilds the grid and
            // opens any stored browse product. The isFinishing check skips this for a closing
            // activity.
            if (error != null) {
                Toast.makeText(getBaseContext(),
                        StringUtils.getErrorText(error), Toast.LENGTH_SHORT)
                        .show();
            } else if (!isFinishing()) {
                showCategoryGrid();
            }
        }
    }

    /**
     * Task to handle click for a menu category being selected.
     * If the user selects a category before the menu finishes loading, this task will
     * transition to the category page after the menu is loaded
     */
    private class CategoryClickTask extends ProgressDialogTask<Void> {
        /**
         * The grid position captured when the user tapped before the menu had loaded.
         */
        int position;

        public CategoryClickTask(int position) {
            super(OrderActivity.this);
            this.position = position;
        }

        @Override
        protected void onResult(Throwable error, Void result) {
            // An error shows a short toast. On success the category screen opens at the saved
            // position, without the bounds check or analytics event used by taps after loading.
            if (error != null) {
                Toast.makeText(getBaseContext(),
                        StringUtils.getErrorText(error), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // now handle the category being selected
                Intent intent = new Intent(getBaseContext(), OrderCategoryActivity.class);
                intent.putExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), position);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    }
}
