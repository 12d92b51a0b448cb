/*
 * Shows the variants of a menu product as a list of choice rows, or skips straight to the detail
 * add screen when the catalog holds exactly one variant. initContent reads the product code and
 * category name from the launching intent and stores the product and its variants in fields;
 * buildItemViews uses those fields to build an image row, four DismissKeyboardRow entries and one
 * choice row per listed variant. Analytics take one of two paths: a Tag Manager openScreen event
 * when no tracker containers are present, otherwise screen views and a view_item_list event
 * through AnalyticsTracker. The three dialog handlers read the intent's product code and show its
 * additional info text, filtered by type.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import address.format.CustomerService;
import address.format.OrderMenuController;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cart.summary.DismissKeyboardRow;
import app.cart.summary.ProductChoiceRow;
import app.cart.summary.ProductImageRow;
import app.config.AppData;
import app.config.ProductCatalog;
import app.navigation.IntentLauncher;
import app.navigation.ItemListActivity;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;
import res.MenuIds;

import java.util.ArrayList;
import java.util.List;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.AdditionalInfo;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Lists the variants of a product when browsing the menu
 */
public class BrowseMenuProductActivity extends ItemListActivity {

    /**
     * Parent product looked up from the intent's product code; set in initContent and read by
     * buildItemViews and onResumeContent.
     */
    private Product product;
    /**
     * Category name from the intent, copied onto each variant before it is listed or logged;
     * getStringExtra gives null when the extra is absent, and that null is copied as well.
     */
    private String categoryName;


    /**
     * Variants of product, replaced in initContent; it starts empty, so if initContent finishes
     * early, onResumeContent's size check is false and product is not read.
     */
    List<Product> products = new ArrayList<>();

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
    protected void initContent(Bundle savedInstanceState) {

        // Without a loaded browse menu the screen finishes before the layout or any field is set.
        if(!OrderMenuController.getInstance().isBrowseMenuLoaded())
        {
            finish();
            return;
        }
        setContentView(LayoutIds.browse_menu_product);

        DebugLogger.info(this.getClass(), "BROWSE MENU PROD ACT");


        // Pushed only when Tag Manager is enabled and no tracker containers are present; when
        // containers are present, tracking goes through AnalyticsTracker in onResumeContent and
        // buildItemViews instead.
        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && !AnalyticsTracker.getInstance().isContainersPresent()) {
            TagManager.getInstance(this).getDataLayer()
                    .pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(), "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "BrowseMenuProductDimensionScreen"));
        }

        Intent intent = getIntent();
        String productCode = intent.getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
        categoryName = intent.getStringExtra(MarketUtils.ParamKey.CATEGORY_NAME.name());

        product = ProductCatalog.getInstance().getProductByCode(productCode);
        product.setCategoryName(categoryName);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // On API 18 and below the action bar gets an explicit icon and hides only the title; newer
        // versions hide both the home icon and the title. setDisplayOptions(0, mask) clears just
        // the bits in the mask.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActionBar().setIcon(DrawableIds.action_bar_icon);
            getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        } else {
            getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }

        // The variant count picks the branch below: exactly one skips this screen, and any other
        // count, zero included, shows the list.
        products = ProductCatalog.getInstance().getVariants(product);

        if (products.size() == 1) {
            // Special case - if there is only one product available for the item then immediately open the add
            // screen to proceed to customize
            Intent newIntent = new Intent(BrowseMenuProductActivity.this, BrowseMenuProductDetailAddActivity.class);
            // Passes the single variant's own code, not the parent's, and no category name extra.
            newIntent.putExtra(MarketUtils.ParamKey.PRODUCT_CODE.name(), products.get(0).getProductCode());
            startActivity(newIntent);
            // Finishing here keeps this screen off the back stack, so going back from the detail
            // screen does not land on a one-item list.
            finish();
        } else {

            populateItems();

            ImageView productImage = (ImageView) findViewById(ViewIds.product_image);
            ImageView variantImageLeft = (ImageView) findViewById(ViewIds.variant_image_left);
            ImageView variantImageRight = (ImageView) findViewById(ViewIds.variant_image_right);
            TextView variantLabel = (TextView) findViewById(ViewIds.variant_label);

            // Product image and variant views are hidden on this screen
            productImage.setVisibility(View.GONE);
            variantLabel.setVisibility(View.GONE);
            variantImageLeft.setVisibility(View.GONE);
            variantImageRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResumeContent() {
        // The variant screen view is tracked only when more than one variant exists, which is the
        // case where this screen stays open; with one variant initContent has already finished it.
        if(AnalyticsTracker.getInstance().isContainersPresent() && products.size() > 1)
        {
            AnalyticsTracker.getInstance().trackScreenView(product.getMenuName() + " Variant");
        }

        // Asks the platform to rebuild the action bar menu through onCreateOptionsMenu on each
        // resume.
        invalidateOptionsMenu();
    }

    @Override
    protected List<ItemView> buildItemViews() {
        // Rows are added in a fixed order: the image row, four DismissKeyboardRow entries, then
        // the choice rows, so the first choice row sits at index 5.
        ProductImageRow productImageRow = new ProductImageRow(this, product);
        List<ItemView> items = new ArrayList<ItemView>();
        items.add(productImageRow);
        items.add(new DismissKeyboardRow(this));
        items.add(new DismissKeyboardRow(this));
        items.add(new DismissKeyboardRow(this));
        items.add(new DismissKeyboardRow(this));

        // One choice row per variant of the product
        List<Product> products = ProductCatalog.getInstance().getVariants(product);



        // The variants are read again into a local list that shadows the field; null entries are
        // skipped, and each kept entry is fetched again by its code and given the category name.
        for (Product productItem : products) {
            Product nextProduct = null;
            if (productItem != null) {
                nextProduct = ProductCatalog.getInstance().getProductByCode(productItem.getProductCode());
                nextProduct.setCategoryName(categoryName);
                OrderMenuController.getInstance();
                // In offline mode every non-null variant gets a row; online, a variant needs both
                // isProductAvailable and isProductVisible, so an available but hidden variant gets
                // none.
                if(OrderMenuController.isOfflineMode())
                {
                    items.add(new ProductChoiceRow(this, nextProduct));

                }else if(OrderMenuController.getInstance().isProductAvailable(nextProduct) && OrderMenuController.getInstance().isProductVisible(nextProduct))
                {
                    items.add(new ProductChoiceRow(this, nextProduct));
                }

            }


        }

        // Logs every non-null variant from the catalog, including those left out of the rows above
        // by the availability and visibility checks.
        if(AnalyticsTracker.getInstance().isContainersPresent()) {
            // log the listed variants, at most 30 of them
            Bundle dimensionBundle = new Bundle();
            // The capacity of 30 matches the cap the loop below enforces.
            ArrayList<Bundle> items2 = new ArrayList<Bundle>(30);

            int i = 0;
            for (Product p : products) {
                if (p == null) {
                    continue;
                }


                p.setCategoryName(categoryName);
                Bundle itemBundle = AnalyticsTracker.getInstance().buildItemBundleWithQuantity(p, "", 1);


                // The index is 1-based and advances only for non-null variants; with 45 variants,
                // bundles get indices 1 to 30 and the loop stops after the thirtieth.
                itemBundle.putLong("index", ++i);
                items2.add(itemBundle);

                if (i >= 30) {
                    break;
                }
            }

            dimensionBundle.putParcelableArrayList("items", items2);

            // The parent product's menu name labels the logged list.
            dimensionBundle.putString("item_list", product.getMenuName());

            AnalyticsTracker.getInstance().logEvent("view_item_list", dimensionBundle);
        }
        return items;
    }

    /**
     * Only the home id acts, cancelling and finishing through IntentLauncher; any other id is
     * ignored.
     */
    public void handleHomeOption(int itemId)
    {
        switch (itemId)
        {
            case android.R.id.home:
                IntentLauncher.cancelAndFinish(this);
                break;
        }
    }

    /**
     * Builds the message from the additional info entries of type 3 on the intent's product,
     * appended back to back with no separator; a null or empty list gives an empty message. For
     * types [3, 2, 3] with texts "a", "b", "c" the message is "ac".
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


        // The dialog has a single OK button whose listener only dismisses it.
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
     * Same steps as the handler above, but keeps entries of type 2 and uses the nutrition icon and
     * title; for types [3, 2, 3] with texts "a", "b", "c" it shows "b".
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
     * Keeps every entry whose type is not 0, so it shows what both handlers above show plus any
     * other non-zero type; for types [0, 2, 3] with texts "a", "b", "c" the message is "bc".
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_product, menu);
        return true;
    }

    /**
     * Returns true for every item, so no selection reaches the superclass, not even ids that
     * handleHomeOption ignores.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        handleHomeOption(id);
        return true;
    }


}
