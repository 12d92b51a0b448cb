/*
 * Shows the customizable products of one order item in an expandable list backed by
 * CustomizationAdapter, titled with the item's number. initContent reads the title number and the
 * serialized customization list from the intent, and both must be set before initItemList, which
 * uses them for the analytics item list and to build the adapter. When analytics containers are
 * present, the screen sends view_item_list, select_content and screen view events; otherwise it
 * pushes an openScreen event to the Tag Manager data layer. Action bar items and popup menu items
 * both go through handleMenuItem, which maps each id to an IntentLauncher navigation call.
 */
package sg.com.brabera.mcdonalds.activity.grilling;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import app.config.AppData;
import app.config.ProductCatalog;

import app.navigation.AppActivity;
import app.navigation.IntentLauncher;

import address.format.CustomerService;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import customization.ui.CustomizationAdapter;
import customization.ui.ProductCustomizations;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Quick activity for handling multiple customizations at once
 */
public class CustomizeAllActivity extends AppActivity {

    /**
     * Read from the intent in initContent; the expandable list shows it and the analytics events
     * look up each product by its code.
     */
    private ArrayList<ProductCustomizations> customizations;
    private CustomizationAdapter adapter;

    private void initItemList(){

        // When containers are present, one view_item_list event lists the products with 1-based
        // indexes; this branch does not check the tag manager flag.
        if(AnalyticsTracker.getInstance().isContainersPresent()){

            Bundle bundleAllItems = new Bundle();
            ArrayList<Bundle> allItems = new ArrayList<Bundle>(30);

            int itemIndex=0;
            for (ProductCustomizations customization:customizations) {

                // Each product code is resolved through ProductCatalog to get its id and menu
                // name.
                Product p = ProductCatalog.getInstance().getProduct(customization.getProductCode());

                Bundle item = new Bundle();
                item.putString("item_id", p.getProductCode());
                item.putString("item_name", p.getMenuName());
                itemIndex++;
                item.putLong("index", itemIndex);
                allItems.add(item);

                // The count is checked after each add, so at most 30 products are listed, matching
                // the initial capacity of the list; for example, 35 customizations produce entries
                // indexed 1 to 30.
                if(itemIndex >= 30){
                    break;
                }
            }

            bundleAllItems.putParcelableArrayList("items",allItems);
            bundleAllItems.putString("item_list", itemListName);
            AnalyticsTracker.getInstance().logEvent("view_item_list",bundleAllItems);

        }

        ExpandableListView list = (ExpandableListView) findViewById(ViewIds.customization_list);
        adapter = new CustomizationAdapter(this, customizations);
        list.setAdapter(adapter);
        // A group tap logs select_content for that product with its 1-based index, for example
        // group 0 as index 1, and returns false so the list still expands or collapses the group
        // as usual.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()){

                    Bundle eventParam = new Bundle();

                    Product product = ProductCatalog.getInstance().getProduct(customizations.get(groupPosition).getProductCode());
                    Bundle item = new Bundle();
                    item.putString("item_id", product.getProductCode());
                    item.putString("item_name", product.getMenuName());
                    item.putLong("index", (groupPosition+1));

                    ArrayList<Bundle> arrayItems = new ArrayList<Bundle>();
                    arrayItems.add(item);

                    eventParam.putParcelableArrayList("items", arrayItems);
                    eventParam.putString("item_list", itemListName);
                    AnalyticsTracker.getInstance().logEvent("select_content", eventParam);
                }

                return false;
            }
        });

    }

    /**
     * Holds the title text, made of the customize and item strings followed by the number, for
     * example "... 2". It also serves as the analytics list name and screen name, so it is set in
     * initContent before initItemList reads it.
     */
    private String itemListName;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_customize_all);

        //Track Screen
        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && !AnalyticsTracker.getInstance().isContainersPresent()){
            DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
            dataLayer.pushEvent(
                    "openScreen",DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
                            "loginStatus", CustomerService.getInstance().getLoginStatus(),
                            "screenName","OrderCustomizeScreen"));
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Clears only the show-home flag, which hides the home icon while the up arrow enabled
        // above stays in place.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        // ITEMINDEX is the 1-based item number as a string, as sent by the selection screen.
        String itemIndex = (String) getIntent().getStringExtra("ITEMINDEX");
        //title
        itemListName = getString(StringIds.customize)+ " " +getString(StringIds.item)+" "+itemIndex;
        getActionBar().setTitle(StringUtils.blackFontText(itemListName));

        // The list must be assigned before initItemList, which iterates it for analytics and hands
        // it to the adapter.
        customizations = (ArrayList<ProductCustomizations>) getIntent().getSerializableExtra("customizations_list");

        initItemList();

    }

    @Override
    protected void onResumeContent() {
        //Track Screen
        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()){
            AnalyticsTracker.getInstance().trackScreenView(itemListName);
        }
    }

    /**
     * Shared dispatcher for action bar and popup items: home cancels and finishes through
     * IntentLauncher, cart continues the order, delivery and favourite orders open their screens,
     * and more opens the popup. Any other id does nothing.
     */
    public void handleMenuItem(int menuId){
        if (menuId == android.R.id.home) {
            IntentLauncher.cancelAndFinish(this);
        }
        else if (menuId == ViewIds.action_cart) {
            IntentLauncher.continueOrder(this);
        }
        else if (menuId == ViewIds.action_delivery) {
            IntentLauncher.openDeliveryDetails(this);
        }
        else
        if (menuId == ViewIds.action_favourite_orders) {
            IntentLauncher.openFavouriteOrders(this);
        }
        else if (menuId == ViewIds.action_more) {
            // The popup is anchored to the action bar view that has the more item's id.
            View menuItemView = findViewById(menuId);
            showPopup(menuItemView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.customize_all, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        handleMenuItem(id);
        // Returns true for every item, including ids that handleMenuItem ignores, so the
        // superclass never sees a selection.
        return true;
    }



    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(MenuIds.popup_more, popup.getMenu());

        // Every popup title is restyled with the condensed font before the menu is shown.
        for(int i=0;i<popup.getMenu().size();i++){
            MenuItem item =  popup.getMenu().getItem(i);
            item.setTitle(StringUtils.condensedFontText(item.getTitle().toString()));
        }

        Boolean mobile_android_enable_favourite_order  = AppData.getBoolean(MarketUtils.ConfigKey.mobile_android_enable_favourite_order);
        Integer restVersion  = AppData.getInteger(MarketUtils.ConfigKey.rest_api_version);


        Boolean showFavOrder = false;

        // The favourite orders entry is shown only when the flag is on and the REST version is at
        // least 30082 or below 30000. For example, 30050 hides it, while 29000 and 30082 show it.
        if(mobile_android_enable_favourite_order){
            if(restVersion >= 30082 || restVersion < 30000){
                showFavOrder = true;
            }
        }
        popup.getMenu().findItem(ViewIds.action_favourite_orders).setVisible(showFavOrder);


        // Popup choices go through the same handleMenuItem dispatch as the action bar items.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                handleMenuItem(id);
                return true;
            }
        });

        popup.show();
    }
}
