/*
 * Customizes a single product picked while browsing the menu and sends the user on to checkout
 * when onClick fires. The parent ProductCustomizeActivity drives the screen; this class supplies
 * the quantity bounds, creates the cart item from the intent's product code, and adds analytics in
 * initContent, createNewItem and onResumeContent. Which analytics run depends on two switches,
 * google_tag_manager_enabled and whether AnalyticsTracker has containers: with containers, screen
 * views and a view_item event are logged, and without them openScreen and ecomm events go to the
 * Tag Manager data layer. The dialog handlers show additional info text for the intent's product,
 * in the same way as the variant list.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import address.format.CartOrderManager;
import address.format.CustomerService;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import app.config.AppData;
import app.config.CartManager;
import app.config.ProductCatalog;
import app.customize.ProductCustomizeActivity;
import app.navigation.IntentLauncher;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.DrawableIds;
import res.MenuIds;
import res.StringIds;
import res.StyleIds;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import sg.com.brabera.mcdonalds.activity.address.AddressEditActivity;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.AdditionalInfo;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;

/**
 * Product detail that is used when browsing the menu.
 */
public class BrowseMenuProductDetailAddActivity extends ProductCustomizeActivity {
    /**
     * Menu name cached in initContent so onResumeContent can track the screen view without another
     * lookup.
     */
    private String menuName;

    @Override
    protected int getMaxQuantity() {
        // The upper quantity bound comes from cart_item_quantity_max in config; the lower bound is
        // fixed by getMinQuantity.
        return AppData.getInteger(MarketUtils.ConfigKey.cart_item_quantity_max);
    }

    @Override
    protected ShoppingCartItem createNewItem() {
        // The new cart item is built from the product named by the intent's PRODUCT_CODE extra,
        // and a screen view is also tracked here when Tag Manager and containers are both on.
        String productCode = getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());

        Product product = ProductCatalog.getInstance().getProductByCode(productCode);

        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
            AnalyticsTracker.getInstance().trackScreenView(product.getCartName() + " Details");
        }

        return CartOrderManager.getInstance().createCartItem(product);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Parent setup runs first, and getProduct is read only after it.
        super.initContent(savedInstanceState);
        // Menu name used for screen tracking
        menuName = super.getProduct().getMenuName();

        // The openScreen push here and the ecomm push below both need containers to be absent, so
        // without containers both fire, and with containers neither does and view_item is logged
        // instead.
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && !AnalyticsTracker.getInstance().isContainersPresent()) {
            TagManager.getInstance(this).getDataLayer()
                    .pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(), "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "BrowseMenuProductDetailScreen"));
        }

        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            Product product = super.getProduct();
            int categoryId = super.getCategoryId();

            if(AnalyticsTracker.getInstance().isContainersPresent()) {


                // The item bundle carries the current cart id and quantity 1 and is nested under
                // "items" in the view_item event.
                Bundle itemBundle = AnalyticsTracker.getInstance().buildItemBundleWithQuantity(product, CartManager.getInstance().getCartId(), 1);

                List<Bundle> cartItemBundleList = new ArrayList<>();


                Bundle detail = new Bundle();


                // [FIREBASE-ANALYTICS] VIEW ITEM
                detail.putBundle("items", itemBundle);
                 AnalyticsTracker.getInstance().logEvent("view_item", detail);

            }else
            {
                DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
                List<Object> productList = new ArrayList<Object>();

                // Price is rounded to two places, half up, and sent as text, so 4.255 becomes
                // "4.26" and 3.5 becomes "3.50"; the list and category fields both come from
                // getCategoryName for the parent's category id.
                productList.add(DataLayer.mapOf("name", product.getCartName(), "id", product.getProductCode(), "price", product.getPrice().setScale(2, RoundingMode.HALF_UP).toString(), "brand", "Acme", "category", getCategoryName(categoryId), "variant", product.getVariationName()));
                dataLayer.pushEvent("ecomm", DataLayer.mapOf("detail", DataLayer.mapOf("actionField", DataLayer.mapOf("list", getCategoryName(categoryId)), "products", productList)));
                DebugLogger.debug(getClass(), "GTM: ProductDetailTracking " + productList.toString());
            }
        }
    }

    /**
     * With the guest-like flag on, opens AddressEditActivity for a guest checkout with request
     * code 1; otherwise opens home for ordering. In both cases finishWithOk closes this screen
     * right after.
     */
    private void proceedToCheckout() {
        if (AppData.getBoolean(MarketUtils.ConfigKey.mobile_guest_like_experience_enabled)) {
            Intent intent = new Intent(this, AddressEditActivity.class);
            intent.putExtra(MarketUtils.ParamKey.GUEST_CHECKOUT.name(), true);

            startActivityForResult(intent, 1);
        } else {
            IntentLauncher.openHomeForOrder(this);
        }
        IntentLauncher.finishWithOk(this);
    }

    /**
     * Opens the URL held in the nutrition_info_url setting through
     * IntentLauncher.openUrlAndFinish, passing false as the last argument.
     */
    public void KcalDialogBtnOnClick(View v)
    {
        String productCode = getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
        List<AdditionalInfo> inf = ProductCatalog.getInstance().getProductByCode(productCode).getAdditionalInfos();

        IntentLauncher.openUrlAndFinish(this, AppData.getSetting(MarketUtils.ConfigKey.nutrition_info_url), false);


    }

    @Override
    public void onBackPressed() {
        // When the intent carries a non-blank mainProductCode extra, the variant list for that
        // code is started before normal back handling closes this screen; no CATEGORY_NAME extra
        // is passed, so that list gets a null category name.
        String productCode = getIntent().getStringExtra("mainProductCode");
        if (!StringUtils.isBlank(productCode)) {

            Intent intent = new Intent(getBaseContext(), BrowseMenuProductActivity.class);
            intent.putExtra(MarketUtils.ParamKey.PRODUCT_CODE.name(), productCode);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResumeContent() {

        // Tracks "<menu name> Details" on every resume when Tag Manager and containers are both
        // on.
        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent())
        {
            AnalyticsTracker.getInstance().trackScreenView(menuName + " Details");
        }

        invalidateOptionsMenu();
        // Clears the show-home display flag on each resume.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
    }

    @Override
    public void onClick(View v) {
        // For a customer who is not logged in, the product code is handed to AppData's
        // setVersionName before checkout starts; logged-in customers go straight to
        // proceedToCheckout.
        String id = super.getProduct().getProductCode();
        if (!CustomerService.getInstance().isLoggedIn()) {
            AppData.getInstance().setVersionName(id);
        }
        proceedToCheckout();
    }

    /**
     * Shows the type 3 additional info entries of the intent's product, joined with no separator;
     * a null or empty list gives an empty message.
     */
    public void allergenDialogBtnOnClick(View v)
    {
        List<AdditionalInfo> infoList = null;

        String productCode = getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
        infoList = ProductCatalog.getInstance().getProductByCode(productCode).getAdditionalInfos();

        final StringBuilder strBuild=  new StringBuilder();

        if(infoList!=null) {
            if(infoList.size()> 0) {
                for(int i =0; i< infoList.size() ; i++)
                    if(infoList.get(i).getType()== 3) {
                        strBuild.append(infoList.get(i).getInformation().toString());
                        DebugLogger.debug(getClass(),"[DEBUG] nutritioninfo get(i).getInformation().toString()= " + infoList.get(i).getInformation().toString());
                    }
            }
            DebugLogger.debug(getClass(),"[DEBUG] nutritioninfo= " +  infoList);
        }
        String parserNutritonInfo = strBuild.toString();


        AlertDialog.Builder dialogBuilderNoConnection = DialogUtils.createBuilder(this, StyleIds.dialog_theme);
        dialogBuilderNoConnection.setIcon(DrawableIds.ic_allergen);
        dialogBuilderNoConnection.setTitle(getResources().getString(StringIds.allergens_title));
        dialogBuilderNoConnection.setMessage(parserNutritonInfo);
        dialogBuilderNoConnection.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialogBuilderNoConnection.show();

    }

    /**
     * Same steps as above for entries of type 2, with the nutrition icon and title.
     */
    public void foodDialogBtnOnClick(View v)
    {
        List<AdditionalInfo> infoList = null;

        String productCode = getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
        infoList = ProductCatalog.getInstance().getProductByCode(productCode).getAdditionalInfos();

        final StringBuilder strBuild=  new StringBuilder();

        if(infoList!=null) {
            if(infoList.size()> 0) {
                for(int i =0; i< infoList.size() ; i++)
                    if(infoList.get(i).getType()== 2) {
                        strBuild.append(infoList.get(i).getInformation().toString());
                        DebugLogger.debug(getClass(),"[DEBUG] nutritioninfo get(i).getInformation().toString()= " + infoList.get(i).getInformation().toString());
                    }
            }
            DebugLogger.debug(getClass(),"[DEBUG] nutritioninfo= " +  infoList);
        }
        String parserNutritonInfo = strBuild.toString();


        AlertDialog.Builder dialogBuilderNoConnection = DialogUtils.createBuilder(this, StyleIds.dialog_theme);
        dialogBuilderNoConnection.setIcon(DrawableIds.ic_nutrition);
        dialogBuilderNoConnection.setTitle(StringIds.nutrition_title);
        dialogBuilderNoConnection.setMessage(parserNutritonInfo);
        dialogBuilderNoConnection.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialogBuilderNoConnection.show();
    }

    /**
     * Includes every entry whose type is not 0, which covers both handlers above and any other
     * non-zero type.
     */
    public void nutritioninfoDialogBtnOnClick(View v)
    {
        List<AdditionalInfo> infoList = null;

        String productCode = getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
        infoList = ProductCatalog.getInstance().getProductByCode(productCode).getAdditionalInfos();

        final StringBuilder strBuild=  new StringBuilder();

        if(infoList!=null) {
            if(infoList.size()> 0) {
                for(int i =0; i< infoList.size() ; i++)
                    if(infoList.get(i).getType()!= 0) {
                        strBuild.append(infoList.get(i).getInformation().toString());
                        DebugLogger.debug(getClass(),"[DEBUG] nutritioninfo get(i).getInformation().toString()= " + infoList.get(i).getInformation().toString());
                    }
            }
            DebugLogger.debug(getClass(),"[DEBUG] nutritioninfo= " +  infoList);
        }
        String parserNutritonInfo = strBuild.toString();


        AlertDialog.Builder dialogBuilderNoConnection = DialogUtils.createBuilder(this, StyleIds.dialog_theme);
        dialogBuilderNoConnection.setIcon(DrawableIds.ic_nutrition);
        dialogBuilderNoConnection.setTitle(StringIds.nutrition_title);
        dialogBuilderNoConnection.setMessage(parserNutritonInfo);
        dialogBuilderNoConnection.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialogBuilderNoConnection.show();

    }

    @Override
    protected int getMinQuantity() {
        // The minimum quantity is fixed at 1.
        return 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_product, menu);
        return true;
    }

}
