/*
 * Shows the browse menu as swipeable pages, one per non-condiment category, with a tab for each
 * category in the action bar. When the menu is loaded, initContent builds a fragment pager over
 * that category list and adds one tab per page. It then keeps tabs and pages in step: swipes
 * select the matching tab, and tab callbacks move the pager. Each tab callback records the
 * position in static fields. The nested fragment and onResumeContent read those fields later. When
 * tag management is enabled, tab changes and product clicks send screen, impression or click
 * events, either through AnalyticsTracker when its containers are present or straight to the Tag
 * Manager data layer.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.customize.ProductListAdapter;
import app.navigation.AppActivity;
import app.navigation.AppFragment;
import app.navigation.IntentLauncher;
import app.config.AppData;
import address.format.CustomerService;
import address.format.OrderMenuController;
import res.R;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.FontSpan;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Also acts as the action bar tab listener, so the tabs added in initContent call back into the
 * onTab methods below.
 */
public class BrowseMenuCategoryActivity extends AppActivity implements ActionBar.TabListener {

    private ViewPager viewPager;
    private BrowseMenuCategoryPagerAdapter pagerAdapter;
    private List<DisplayCategory> categories;
    /**
     * Static, so it outlives this instance. onActivityResult uses it to restore the page after
     * returning from a product screen.
     */
    private static int selectedTabIndex;
    /**
     * Always set together with selectedTabIndex. The nested fragment's click handler reads it to
     * name the category in click events.
     */
    private static int selectedCategoryIndex;
    /**
     * Makes sure the reselection path in onTabReselected sends its screen and impression events at
     * most once until the activity is destroyed or re-initialised.
     */
    private static boolean analyticsScreenSent;
    /**
     * Stays false while tabs are being added. Adding the first tab makes the action bar select it,
     * and this flag stops that automatic selection from sending analytics.
     */
    private boolean tabsReady;
    /**
     * Kept statically so the static fragment class can reach the Tag Manager data layer without
     * holding this activity.
     */
    private static Context appContext;

    @Override
    protected void initContent(Bundle savedInstanceState) {

        appContext = getApplicationContext();
        tabsReady = false;

        // The categories and products all come from the controller's loaded browse menu. Without
        // it the screen has nothing to show, so it closes before inflating any layout.
        if (!OrderMenuController.getInstance().isBrowseMenuLoaded()) {
            finish();
            return;
        }

        analyticsScreenSent = false;
        setContentView(R.layout.activity_browse_menu_category);

        // The initial openScreen event goes straight to the data layer only when tag management is
        // on and AnalyticsTracker has no containers. With containers, the screen view is sent from
        // onResumeContent instead.
        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && !AnalyticsTracker.getInstance().isContainersPresent()){
            TagManager tagManager = TagManager.getInstance(this);
            DataLayer dataLayer = tagManager.getDataLayer();
            dataLayer.pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(), "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName" , "BrowseMenuCategoryScreen"));
        }

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // On API 18 and lower the custom logo is shown as the icon. On newer versions a
        // display-options mask of DISPLAY_SHOW_HOME with value 0 turns the home logo off.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            actionBar.setIcon(R.drawable.app_menu_logo);
        else
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        // The category list must be set before the adapter is created, because getCount and
        // getTabTitle read it.
        categories = OrderMenuController.getInstance().getNonCondimentCategories();

        pagerAdapter = new BrowseMenuCategoryPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.browse_menu_category_pager);
        viewPager.setAdapter(pagerAdapter);

        // Adds one tab per adapter page, in page order, so tab position i always matches page i
        // and categories index i.
        for (int pageIndex = 0; pageIndex < pagerAdapter.getCount(); pageIndex++) {
            // Builds a language-country tag such as "vi-VN" from the current configuration to
            // choose the tab font.
            String localeDisplay = getResources().getConfiguration().locale.getLanguage() + "-"
                    + getResources().getConfiguration().locale.getCountry();
            // Vietnamese-Vietnam and Greek-Cyprus get a different condensed font, and every other
            // locale gets the default one. For example, "en-SG" takes the else branch.
            if (localeDisplay.equals("vi-VN")
                    || localeDisplay.equals("el-CY")) {
                SpannableString spanTabText = StringUtils.applyFontSpan(pagerAdapter.getTabTitle(pageIndex).toString(), new FontSpan(this, "fonts/OpenSans-CondBold.ttf"));
                actionBar.addTab(actionBar.newTab().setText(spanTabText).setTabListener(this));
            } else {
                SpannableString spanTabText = StringUtils.applyFontSpan(pagerAdapter.getTabTitle(pageIndex).toString(), new FontSpan(this, "fonts/flamacondensed-medium-webfont.ttf"));
                actionBar.addTab(actionBar.newTab().setText(spanTabText).setTabListener(this));
            }
        }

        // From here on, tab callbacks may send analytics.
        tabsReady = true;

        // Swiping a page selects the matching tab. That selection calls onTabSelected, which sets
        // the pager to the same position and updates the static indexes.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                actionBar.setSelectedNavigationItem(i);
            }
        });

        // The CATEGORY_ID extra is used directly as a page position, not matched against category
        // ids. When the extra is absent it defaults to 0, the first category.
        final int categoryId = getIntent().getIntExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), 0);
        viewPager.setCurrentItem(categoryId, true);
        // Selecting the tab for the current page fires onTabSelected. If that tab is already
        // selected, as with the default tab 0, the framework reports a reselection, which is what
        // sends the one-time screen event in onTabReselected.
        actionBar.getTabAt(viewPager.getCurrentItem()).select();
        selectedTabIndex = viewPager.getCurrentItem();

    }

    @Override
    protected void onResumeContent() {
        // Resending the screen view on every resume uses the static selectedCategoryIndex, which
        // points at the last category selected by any instance.
        if(AnalyticsTracker.getInstance().isContainersPresent()) {
            AnalyticsTracker.getInstance().trackScreenView("Menu" + "-" + categories.get(selectedCategoryIndex).getCategoryName());
        }

        invalidateOptionsMenu();
    }

    /**
     * Only the home/up item is handled, and it opens the order screen. Any other id is ignored.
     */
    public void onHomeSelected(int id) {
        switch (id) {
            case android.R.id.home:
                IntentLauncher.openOrderScreen(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                viewPager.setCurrentItem(selectedTabIndex);
            } else {
                viewPager.setCurrentItem(0);
            }
        } else {
            viewPager.setCurrentItem(selectedTabIndex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        analyticsScreenSent = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onHomeSelected(item.getItemId());

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        viewPager.setCurrentItem(tab.getPosition());
        selectedTabIndex = tab.getPosition();
        selectedCategoryIndex = tab.getPosition();

        // Analytics are sent only for a reselection of the first tab, and only once per activity
        // lifetime because analyticsScreenSent is set before sending.
        if (!analyticsScreenSent && (selectedTabIndex == 0)) {
            if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && tabsReady){
                analyticsScreenSent = true;
                if(AnalyticsTracker.getInstance().isContainersPresent()) {
                    // With tracker containers the screen name uses a "Menu-" prefix. Otherwise the
                    // data layer gets an "OrderCategoryScreen-" name with the same category.
                    AnalyticsTracker.getInstance().trackScreenView("Menu" + "-" + categories.get(selectedCategoryIndex).getCategoryName());
                } else {
                    TagManager tagManager = TagManager.getInstance(this);
                    DataLayer dataLayer = tagManager.getDataLayer();

                    dataLayer.pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(), "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "OrderCategoryScreen" + "-" + categories.get(selectedCategoryIndex).getCategoryName()));
                }

                DebugLogger.debug(this.getClass(), "GTM: OrderCategoryScreen - " + categories.get(selectedCategoryIndex).getCategoryName());
            }

            if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && tabsReady){
                // Keeps only products the controller reports as visible, so the impressions match
                // what the fragment lists.
                List<Product> products = OrderMenuController.getInstance().getProductsByDayPart(categories.get(selectedCategoryIndex).getCategoryId());
                List<Product> visibleProducts = new ArrayList<Product>();
                for(Product product : products){
                    if(OrderMenuController.getInstance().isProductVisible(product)){
                        visibleProducts.add(product);
                    }
                }

                DataLayer dataLayer = TagManager.getInstance(appContext).getDataLayer();
                Map<String, Object> productImpression = null;
                int productIndex = 0;
                List<Map<String, Object>> products2 = new ArrayList<Map<String, Object>>();
                // Re-reads the category list from the controller and indexes it with
                // selectedCategoryIndex. This assumes the list keeps the same order as the
                // categories field.
                String categoryName = OrderMenuController.getInstance().getNonCondimentCategories().get(selectedCategoryIndex).getCategoryName();

                if (AnalyticsTracker.getInstance().isContainersPresent()) {
                    Bundle itemListBundle = new Bundle();
                    // Sets the category name on each product before building its item bundle. At
                    // most 30 items are sent, numbered from 1. For example, with 45 visible
                    // products, items get indexes 1 to 30 and the loop breaks after the 30th.
                    ArrayList<Bundle> itemList = new ArrayList<Bundle>(30);
                    for(Product prod : visibleProducts){
                        prod.setCategoryName(categoryName);

                        Bundle item = AnalyticsTracker.getInstance().buildItemBundle(prod);
                        productIndex++;
                        item.putLong("index", productIndex);
                        itemList.add(item);

                        if (productIndex >= 30) {
                            break;
                        }
                    }
                    itemListBundle.putParcelableArrayList("items", itemList);
                    itemListBundle.putString("item_list", categoryName);
                    AnalyticsTracker.getInstance().logEvent("view_item_list", itemListBundle);
                } else {
                    // The data-layer path has no 30-item cap, and positions start at 0. With 45
                    // products the maps carry positions 0 to 44, and prices are rounded half-up to
                    // two decimals, so 3.456 is sent as "3.46".
                    for (Product prod : visibleProducts) {
                        productImpression = DataLayer.mapOf("name", prod.getCartName(),
                                "id", prod.getProductCode(),
                                "price", prod.getPrice().setScale(2, RoundingMode.HALF_UP).toString(),
                                "brand", "McD",
                                "category", categoryName,
                                "variant", prod.getVariationName(),
                                "list", categoryName,
                                "position", productIndex);
                        products2.add(productImpression);
                        productIndex++;
                    }


                    dataLayer.pushEvent("ecomm", DataLayer.mapOf(
                            "ecommerce", DataLayer.mapOf("impressions", products2)));

                    // After the impressions event, the ecommerce key in the data layer is
                    // overwritten with the string "null".
                    dataLayer.push("ecommerce", "null");
                }

                DebugLogger.debug(this.getClass(), "GTM: OrderMenuCategoryTracking ----" + categoryName);
                DebugLogger.debug(this.getClass(), "GTM: OrderMenuCategoryTracking " + products2.toString());
            }
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        viewPager.setCurrentItem(tab.getPosition());
        selectedTabIndex = tab.getPosition();
        selectedCategoryIndex = tab.getPosition();

        // Unlike the reselection path, this screen event is sent on every selection while tag
        // management is enabled. The data-layer screen name uses a "BrowseMenuCategoryScreen-"
        // prefix.
        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && tabsReady){
            if(AnalyticsTracker.getInstance().isContainersPresent()) {
                AnalyticsTracker.getInstance().trackScreenView("Menu" + "-" + categories.get(selectedCategoryIndex).getCategoryName());
            } else {
                TagManager tagManager = TagManager.getInstance(this);
                DataLayer dataLayer = tagManager.getDataLayer();


                dataLayer.pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(), "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "BrowseMenuCategoryScreen" + "-" + categories.get(selectedCategoryIndex).getCategoryName()));
            }

            DebugLogger.debug(this.getClass(), "GTM: BrowseMenuCategoryScreen - " + categories.get(selectedCategoryIndex).getCategoryName());
        }

        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && tabsReady){
            // Every product returned for the category is copied as-is, without the visibility
            // filter the fragment applies.
            List<Product> products = OrderMenuController.getInstance().getProductsByDayPart(categories.get(selectedCategoryIndex).getCategoryId());
            List<Product> visibleProducts = new ArrayList<Product>();

            for(Product product : products){
                visibleProducts.add(product);
            }

            DataLayer dataLayer = TagManager.getInstance(appContext).getDataLayer();
            Map<String, Object> productImpression = null;
            int productIndex = 0;
            List<Map<String, Object>> products2 = new ArrayList<Map<String, Object>>();
            String categoryName = OrderMenuController.getInstance().getNonCondimentCategories().get(selectedCategoryIndex).getCategoryName();
            if (AnalyticsTracker.getInstance().isContainersPresent()) {
                Bundle itemListBundle = new Bundle();
                // The same 30-item cap and 1-based numbering as in onTabReselected apply here.
                ArrayList<Bundle> itemList = new ArrayList<Bundle>(30);
                for (Product prod : visibleProducts) {
                    prod.setCategoryName(categoryName);

                    Bundle item = AnalyticsTracker.getInstance().buildItemBundle(prod);
                    productIndex++;
                    item.putLong("index", productIndex);
                    itemList.add(item);

                    if (productIndex >= 30) {
                        break;
                    }
                }
                itemListBundle.putParcelableArrayList("items", itemList);
                itemListBundle.putString("item_list", categoryName);
                AnalyticsTracker.getInstance().logEvent("view_item_list", itemListBundle);
            } else {
                for (Product prod : visibleProducts) {
                    productImpression = DataLayer.mapOf("name", prod.getCartName(),
                            "id", prod.getProductCode(),
                            "price", prod.getPrice().setScale(2, RoundingMode.HALF_UP).toString(),
                            "brand", "McD",
                            "category", categoryName,
                            "variant", prod.getVariationName(),
                            "list", categoryName,
                            "position", productIndex);
                    products2.add(productImpression);
                    productIndex++;
                }


                // This impressions event also carries eventDetails fields, with fixed category,
                // action, label and value strings alongside the ecommerce map.
                dataLayer.pushEvent("ecomm", DataLayer.mapOf(
                        "eventDetails.catgory", "Ecommerce",
                        "eventDetails.action", "Product Impressions",
                        "eventDetails.label", "null",
                        "eventDetails.value", "0",
                        "ecommerce", DataLayer.mapOf("impressions", products2)));

                dataLayer.push("ecommerce", "null");
            }

            // products2 is only filled on the data-layer path. When tracker containers are
            // present, this log prints an empty list.
            DebugLogger.debug(this.getClass(), "GTM: BrowseMenuCategoryTracking ----" + categoryName);
            DebugLogger.debug(this.getClass(), "GTM: BrowseMenuCategoryTracking " + products2.toString());
        }

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * An inner, non-static class, so it reads the activity's categories field directly. Page count
     * and titles follow that list.
     */
    public class BrowseMenuCategoryPagerAdapter extends FragmentPagerAdapter {

        public BrowseMenuCategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        /**
         * A blank category name gives an empty tab title. Otherwise the name is uppercased using
         * LocaleManager's default locale rather than the device configuration.
         */
        public CharSequence getTabTitle(int position) {
            Locale defaultLocale = LocaleManager.getDefaultLocale();

            if (StringUtils.isBlank(categories.get(position).getCategoryName())) {
                return "";
            }

            return categories.get(position).getCategoryName().toUpperCase(defaultLocale);
        }

        @Override
        public Fragment getItem(int position) {
            BrowseMenuCategoryFragment fragment = BrowseMenuCategoryFragment.newInstance(
                    categories.get(position).getCategoryId(),
                    categories.get(position).getCategoryName());
            return fragment;
        }
    }

    /**
     * Static, so it can be recreated from its argument bundle alone. It reaches the activity's
     * state only through the static fields.
     */
    public static class BrowseMenuCategoryFragment extends AppFragment {

        private List<Product> products;
        private String categoryName;
        private List<DisplayCategory> categories;

        /**
         * Passes the category id and name through arguments so they survive fragment recreation.
         */
        public static BrowseMenuCategoryFragment newInstance(int categoryId, String categoryName) {
            final BrowseMenuCategoryFragment fragment = new BrowseMenuCategoryFragment();
            final Bundle args = new Bundle();
            args.putInt(MarketUtils.ParamKey.CATEGORY_ID.name(), categoryId);
            args.putString(MarketUtils.ParamKey.CATEGORY_NAME.name(), categoryName);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onAppCreated(Bundle savedInstanceState) {
            final int categoryId = getArguments().getInt(MarketUtils.ParamKey.CATEGORY_ID.name());
            categoryName = getArguments().getString(MarketUtils.ParamKey.CATEGORY_NAME.name());

            final List<Product> products = OrderMenuController.getInstance().getProductsByDayPart(
                    categoryId);

            this.products = new ArrayList<Product>();

            for (Product product : products) {
                if (OrderMenuController.getInstance().isProductVisible(product)) {
                      this.products.add(product);
                }
            }
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_browse_menu_category, container,
                    false);

            // Filled when the view is created and used only by the click handler to look up the
            // category name through the activity's static selectedCategoryIndex.
            categories = OrderMenuController.getInstance().getNonCondimentCategories();

            final ProductListAdapter adapter = new ProductListAdapter(getActivity(), products);
            final ListView listView = (ListView) view.findViewById(R.id.browse_menu_category_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The position indexes the filtered list that was given to the adapter, so it
                    // picks the tapped product.
                    final Product product = products.get(position);

                    if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)){
                        DataLayer dataLayer = TagManager.getInstance(appContext).getDataLayer();

                        Map<String, Object> productImpression = null;
                        // A local list that hides the fragment's products field inside this
                        // handler. It holds only the clicked product's map.
                        List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();

                        // The name comes from the activity's currently selected category, not from
                        // this fragment's own argument.
                        String categoryName = categories.get(selectedCategoryIndex).getCategoryName();
                        if (AnalyticsTracker.getInstance().isContainersPresent()) {
                            product.setCategoryName(categoryName);
                            Bundle item = AnalyticsTracker.getInstance().buildItemBundle(product);
                            // Click indexes are 1-based to match the impression numbering. For
                            // example, tapping the first row sends index 1.
                            item.putLong("index", position + 1);
                            Bundle bundle = new Bundle();
                            ArrayList<Bundle> itemList = new ArrayList<>();
                            itemList.add(item);

                            bundle.putParcelableArrayList("items", itemList);
                            bundle.putString("item_list", categoryName);

                            AnalyticsTracker.getInstance().logEvent("select_content", bundle);
                        } else {
                            productImpression = DataLayer.mapOf(
                                    "name", product.getCartName(),
                                    "id", product.getProductCode(),
                                    "price", product.getPrice().setScale(2, RoundingMode.HALF_UP).toString(),
                                    "brand", "McD",
                                    "category", categoryName,
                                    "variant", product.getVariationName());
                            products.add(productImpression);

                            // Sends a productClick event whose actionField list is the fixed
                            // "Search Results" label, then overwrites the ecommerce key with
                            // "null" just as the impression events do.
                            dataLayer.pushEvent("productClick", DataLayer.mapOf(
                                    "ecommerce", DataLayer.mapOf("click",
                                            DataLayer.mapOf(
                                                    "actionField", DataLayer.mapOf("list", "Search Results"),
                                                    "products", products))));
                            dataLayer.push("ecommerce", "null");
                        }

                        DebugLogger.debug(this.getClass(), "GTM: ProductClick " + products.toString());
                    }

                    // The product screen receives this fragment's own category name from its
                    // arguments.
                    final Intent intent = new Intent(getActivity(), BrowseMenuProductActivity.class);
                    intent.putExtra(MarketUtils.ParamKey.PRODUCT_CODE.name(), product.getProductCode());
                    intent.putExtra(MarketUtils.ParamKey.CATEGORY_NAME.name(), categoryName);
                    // Started through the activity with request code 1, so the activity's
                    // onActivityResult receives the result and decides which page to restore.
                    getActivity().startActivityForResult(intent, 1);
                }
            });

            return view;
        }

    }

}
