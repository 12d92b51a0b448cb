/*
 * Lists the customer's trackable orders and lets them narrow the list by order number or submit a
 * search. initContent picks the empty-state image by language and may log analytics. For logged-in
 * customers it then calls loadOrders, first loading the menu through BrowseMenuLoadTask in Levant
 * markets when the cart manager has no menu data. loadOrders keeps the full result in orders,
 * which filterOrders reads as the user types. setupSearchView runs after every load to wire the
 * search box, and a submit opens SearchTrackOrderActivity. onOptionsItemSelected handles the up
 * arrow and the refresh action.
 */
package sg.com.brabera.mcdonalds.activity.trackorder;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TextView;

import adapters.TrackOrderAdapter;

import app.config.AppData;
import app.config.CartManager;
import app.config.ProductCatalog;
import app.config.StoreInfoHolder;

import app.navigation.AppListActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import address.format.CustomerService;
import address.format.OrderMenuController;

import app.tasks.BrowseMenuLoadTask;
import app.tasks.ProgressDialogTask;
import app.tasks.TrackOrdersTask;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.List;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.FontSpan;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;

public class TrackOrderActivity extends AppListActivity {
    /**
     * Holds the full, unfiltered list from the last successful load. It is null until then, and
     * filterOrders treats null as an empty list.
     */
    private List<TrackOrderInfo> orders = null;
    /**
     * Replaced whenever the shown list changes, whether from a fresh load or from a filter.
     */
    private TrackOrderAdapter adapter;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_track_order_2);

        // The el-CY language tag selects the alternate no-order image; any other tag gets the
        // default one.
        Drawable drawable = LocaleManager.getCurrentLanguageTag().equals("el-CY") ?
                getResources().getDrawable(DrawableIds.img_no_order_gr) :
                getResources().getDrawable(DrawableIds.img_no_order);

        final TextView noData = (TextView) findViewById(ViewIds.empty_order);
        final TextView title = (TextView) findViewById(ViewIds.no_order_title);

        noData.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        title.setTextColor(getResources().getColor(ColorIds.mcblue));

        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (!AnalyticsTracker.getInstance().isContainersPresent()) {
                DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();

                dataLayer.pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService
                        .getInstance().getCustomerType(), "loginStatus", CustomerService
                        .getInstance().getLoginStatus(), "screenName", "TrackOrderScreen"));
            }
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        // Guests see only the empty state: no load runs, so the search view is never set up.
        if (CustomerService.getInstance().isLoggedIn()) {

                // With no cached menu data in a Levant market, offline mode is switched on and the
                // menu is loaded first. Orders load only if that load succeeds, so on an error
                // neither the list nor the search view is set up.
                if (CartManager.getInstance().getMenuData() == null && MarketUtils.isLevantMarket()) {
                    OrderMenuController.setOfflineMode(true);
                    StoreInfoHolder data = (StoreInfoHolder) ProductCatalog
                            .getCurrent();

                    ProgressDialogTask<Void> taskCallback = new ProgressDialogTask<Void>(TrackOrderActivity.this) {
                        @Override
                        protected void onResult(Throwable error, Void nothing) {

                            if (error == null) {
                                loadOrders();
                            }
                        }
                    };

                    // A DeliveryTimeParams built with a null argument is passed as the task's only
                    // parameter.
                    BrowseMenuLoadTask.DeliveryTimeParams params = new BrowseMenuLoadTask.DeliveryTimeParams(null);
                    TaskRunner.run(new BrowseMenuLoadTask(taskCallback),
                            new BrowseMenuLoadTask.DeliveryTimeParams[]{params});

                } else {
                    loadOrders();
                }

        }
    }

    @Override
    protected void onResumeContent() {
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (AnalyticsTracker.getInstance().isContainersPresent()) {
                AnalyticsTracker.getInstance().trackScreenView("Track your Order");
            }
        }
    }

    /**
     * Filter the orders such that only the orders whose order numbers contain the search query
     * string are returned.
     */
    private List<TrackOrderInfo> filterOrders(String filter) {
        // Matching ignores case because both strings are upper-cased in the default locale; for
        // example, filter "ab" keeps order "X1AB2". An empty filter keeps every order, since every
        // string contains the empty string.
        List<TrackOrderInfo> filtered = new ArrayList<>();
        if (orders != null) {
            for (TrackOrderInfo order : orders) {
                if (order
                        .getOrderNumber()
                        .toUpperCase(LocaleManager.getDefaultLocale())
                        .contains(
                                filter.toUpperCase(LocaleManager.getDefaultLocale()))) {
                    filtered.add(order);
                }
            }
        }
        return filtered;
    }

    private void loadOrders() {
        ProgressDialogTask<List<TrackOrderInfo>> taskCallback = new ProgressDialogTask<List<TrackOrderInfo>>(
                this) {
            @Override
            protected void onResult(Throwable error, List<TrackOrderInfo> result) {
                if (error == null) {
                    // The full result is kept so that each filter starts from all orders, not from
                    // the previous filtered list.
                    orders = result;
                    adapter = new TrackOrderAdapter(TrackOrderActivity.this, result);
                    setListAdapter(adapter);
                }
                // The search view is set up even after a failed load. On a first failure orders is
                // still null, so every filter yields an empty list.
                setupSearchView();
            }
        };
        new TrackOrdersTask(taskCallback).execute(new Void[0]);
    }

    public void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) findViewById(ViewIds.searchView);
        // Ties the view to this activity's searchable configuration from SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        final String hint = getString(StringIds.action_search),
                fontPath = "fonts/RobotoCondensed-Regular.ttf";
        searchView.setQueryHint(StringUtils.applyFontSpan(hint,
                new FontSpan(this, fontPath)));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke rebuilds the adapter from the full list.
                List<TrackOrderInfo> filtered = filterOrders(newText);
                adapter = new TrackOrderAdapter(TrackOrderActivity.this, filtered);
                setListAdapter(adapter);
                // The listener is detached while the font-styled text is written back, because
                // setQuery would otherwise call onQueryTextChange again and loop. It is reattached
                // afterwards, and false as the second argument means the query is not submitted.
                searchView.setOnQueryTextListener(null);
                searchView.setQuery(StringUtils.applyFontSpan(newText, new FontSpan(
                        TrackOrderActivity.this, fontPath)), false);
                searchView.setOnQueryTextListener(this);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Opens the search screen with ACTION_SEARCH and the query extra, which is the
                // shape its handleSearchIntent expects.
                Intent intent = new Intent(getBaseContext(), SearchTrackOrderActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);

                // Returning false leaves the SearchView to perform its default handling as well.
                return false;
            }
        });
        // An order number passed in the intent is submitted at once, which runs onQueryTextSubmit
        // and opens the search screen; the extra is then removed so a refresh does not submit it
        // again.
        String orderNumber = getIntent().getStringExtra(
                MarketUtils.ParamKey.ORDER_NUMBER.name());
        getIntent().removeExtra(MarketUtils.ParamKey.ORDER_NUMBER.name());
        if (orderNumber != null && !orderNumber.isEmpty()) {
            searchView.setQuery(orderNumber, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_track_order, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();

        if (action == android.R.id.home) {

            // If no last order number is stored (the default is ""), the screen closes with a
            // result. Otherwise it opens home and finishes.
            if (PreferenceStore.getStringOrDefault(PreferenceStore.PrefKey.last_order_number, "")
                    .isEmpty()) {
                finishWithResult();
            } else {
                IntentLauncher.openHome(this);
                finish();
            }
            return true;
        } else if (action == ViewIds.action_refresh) {
            // A refresh also reruns setupSearchView, but the order-number extra has already been
            // removed, so nothing is auto-submitted.
            loadOrders();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void finishWithResult() {
        Intent data = getIntent();
        // RESULT_OK is set only when the caller's intent flags a favourite as added; otherwise
        // finish leaves the activity's default cancelled result.
        boolean favHasBeenAdded = data.getBooleanExtra("EXTRA_FAV_HAS_BEEN_ADDED", false);
        if (favHasBeenAdded) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }
}
