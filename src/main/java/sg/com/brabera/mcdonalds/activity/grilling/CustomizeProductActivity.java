/*
 * Edits the ingredient and extra quantities of one product in an order. initContent reads the
 * incoming ProductCustomizations and list position, looks the product up in ProductCatalog and
 * calls populateItems. createItems uses that product to build one CustomizationRow per ingredient
 * or extra, each started from the quantity found in the incoming maps, and keeps the rows in two
 * fields. When Done is tapped, onClick reads the rows, keeps only the quantities that differ from
 * their defaults, and returns them together with the unchanged position as an OK result.
 */
package sg.com.brabera.mcdonalds.activity.grilling;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.config.ProductCatalog;

import app.cart.summary.ColouredButtonItem;
import app.cart.summary.CustomizationRow;
import app.cart.summary.DismissKeyboardRow;
import app.cart.summary.ProductImageRow;
import app.cart.summary.TextLabelComponent;

import app.navigation.ItemListActivity;

import customization.ui.ProductCustomizations;

import res.LayoutIds;
import res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.CustomizationInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomizationsInfo;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Single item customization page
 */
public class CustomizeProductActivity extends ItemListActivity implements View.OnClickListener{
    /**
     * The same key carries the incoming customizations and the result sent back.
     */
    public static String EXTRA_CUSTOMIZATIONS = "customizations";
    private Product product;
    /**
     * Holds -1 when the caller sent no position, and is echoed back unchanged in the result.
     */
    private int position; //of the item in the order


    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_customize_product);
        ProductCustomizations productCustomizations = (ProductCustomizations)getIntent().getSerializableExtra(EXTRA_CUSTOMIZATIONS);
        String productCode = productCustomizations.getProductCode();
        product = ProductCatalog.getInstance().getProduct(productCode);
        position = getIntent().getIntExtra(MarketUtils.ParamKey.POSITION_IN_LIST.name(), -1);//position can be invalid
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setTitle(StringUtils.blackFontText(product.getCartName()));

        populateItems();


    }

    @Override
    protected void onResumeContent() {

    }

    /**
     * Both lists are filled by createItems and read by onClick, so Done collects exactly the rows
     * that are on screen.
     */
    private List<CustomizationRow> ingredientRows;
    private List<CustomizationRow> extraRows;

    @Override
    protected List<ItemView> createItems() {
        ProductCustomizations productCustomizations = (ProductCustomizations) getIntent().getSerializableExtra(EXTRA_CUSTOMIZATIONS);
        String productCode = product.getProductCode();
        DebugLogger.debug(CustomizeProductActivity.class, "Customizing product :" + productCode);

        CustomizationsInfo customsInfo = product.getCustomizationsInfo();

        ingredientRows = new ArrayList<>();
        if (customsInfo != null && customsInfo.getIngredients()!=null) {
            for(CustomizationInfo customizationInfo : customsInfo.getIngredients()){
                // Current quantity for this code from the incoming ingredient map; it can be null
                // when the map has no entry for the code.
                Integer quantity = (Integer) productCustomizations.getIngredients().get(customizationInfo.getCustomizationCode());
                String code = customizationInfo.getCustomizationCode();
                // These strings only feed the debug log line below.
                String defaultQuantity = String.valueOf(customizationInfo.getDefaultQuantity());
                String minQuantity = String.valueOf(customizationInfo.getMinQuantity());
                String maxQuantity = String.valueOf(customizationInfo.getMaxQuantity());

                DebugLogger.debug(CustomizeProductActivity.class, "Customization Inredient :" + code + " - Default:" + defaultQuantity +" - Min:" + minQuantity + " - Max:" + maxQuantity);

                CustomizationRow customizationRow = new CustomizationRow(this, product.getProductCode(), customizationInfo, quantity);
                ingredientRows.add(customizationRow);
            }
        }

        extraRows = new ArrayList<>();
        if (customsInfo != null && customsInfo.getExtras()!=null) {
            for(CustomizationInfo customizationInfo : customsInfo.getExtras()){
                // Same lookup as for ingredients, but in the extras map of the incoming
                // customizations.
                Integer quantity = (Integer) productCustomizations.getExtras().get(customizationInfo.getCustomizationCode());
                String code = customizationInfo.getCustomizationCode();
                String defaultQuantity = String.valueOf(customizationInfo.getDefaultQuantity());
                String minQuantity = String.valueOf(customizationInfo.getMinQuantity());
                String maxQuantity = String.valueOf(customizationInfo.getMaxQuantity());

                DebugLogger.debug(CustomizeProductActivity.class, "Customization :" + code + " - Default:" + defaultQuantity +" - Min:" + minQuantity + " - Max:" + maxQuantity);

                CustomizationRow customizationRow = new CustomizationRow(this, product.getProductCode(), customizationInfo, quantity);
                extraRows.add(customizationRow);
            }
        }


        // When neither list has rows, a toast is shown and finish is requested. finish does not
        // stop this method, so the item list is still built and returned.
        if(ingredientRows.isEmpty() && extraRows.isEmpty()){
            Toast.makeText(this,getString(StringIds.no_customizations),Toast.LENGTH_SHORT).show();
            finish();
        }

        List<ItemView> items = new ArrayList<>();
        // Row order: product image, four DismissKeyboardRow entries, the ingredients label, the
        // ingredient rows, then the extra rows with no label of their own, one more
        // DismissKeyboardRow, the Done button and a final DismissKeyboardRow.
        items.add(new ProductImageRow(this, product));
        items.add(new DismissKeyboardRow(this));
        items.add(new DismissKeyboardRow(this));
        items.add(new DismissKeyboardRow(this));
        items.add(new DismissKeyboardRow(this));
        items.add(new TextLabelComponent(this, StringIds.ingredients));
        items.addAll(ingredientRows);
        items.addAll(extraRows);
        items.add(new DismissKeyboardRow(this));
        // This activity is the button's click listener, so Done leads to onClick.
        items.add(new ColouredButtonItem(this, StringIds.done, this));
        items.add(new DismissKeyboardRow(this));

        return items;
    }

    @Override
    public void onClick(View view) {
        // Only changes from the default are kept. For example, default 1 and chosen 0 stores the
        // code with 0, while a row left at its default is omitted, so an untouched product returns
        // two empty maps.
        HashMap<String, Integer> ingredientMap = new HashMap<>();
        for(CustomizationRow customizationRow: ingredientRows){
            if(customizationRow.getCustomization().getDefaultQuantity().intValue()!=customizationRow.getQuantity()){
                ingredientMap.put(customizationRow.getCustomization().getCustomizationCode(),customizationRow.getQuantity());
            }
        }

        HashMap<String, Integer> extraIngredientMap = new HashMap<>();
        for(CustomizationRow customizationRow: extraRows){
            if(customizationRow.getCustomization().getDefaultQuantity().intValue()!= customizationRow.getQuantity()){
                extraIngredientMap.put(customizationRow.getCustomization().getCustomizationCode(),customizationRow.getQuantity());
            }
        }
        // The constructor takes the extras map before the ingredient map.
        ProductCustomizations productCustomizations = new ProductCustomizations(product.getProductCode(),extraIngredientMap,ingredientMap);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CUSTOMIZATIONS,productCustomizations);
        // The position goes back so the caller knows which order line these customizations belong
        // to.
        intent.putExtra(MarketUtils.ParamKey.POSITION_IN_LIST.name(), position);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes without setting a result, so the caller receives a cancellation and nothing
        // is changed.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }



}
