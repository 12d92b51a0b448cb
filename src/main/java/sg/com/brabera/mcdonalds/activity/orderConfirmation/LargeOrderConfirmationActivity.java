/*
 * Shows the large order limit screen for the current cart and sends the customer on from it. On
 * open it clears the stored temporary order ID and payment type, pushes an openScreen event when
 * only the data layer is in use, and fills the limit and threshold messages from LargeOrderHelper
 * using CartManager's order. The layout has paired large_order_* and location_* views, and each
 * pair gets identical handlers for ordering more, promotions, addresses, order tracking and
 * rating. Every one of these handlers launches its destination first and then calls the inherited
 * newOrder(null); the home menu item uses newOrderHome(null) instead.
 */
package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import address.format.CustomerService;

import app.config.AppData;
import app.config.CartManager;
import app.navigation.IntentLauncher;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.activity.home.HomePagerHalfScreenActivity;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.LargeOrderHelper;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.PreferenceStore;

public class LargeOrderConfirmationActivity extends OrderConfirmationActivity {
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_large_order_confirmation);

        // Both prefs are reset to empty strings every time this screen is created, before any view
        // is set up.
        PreferenceStore.setStringToAppPrefs(PreferenceStore.PrefKey.tempOrderID, "");
        PreferenceStore.saveStringToAppPrefs(PreferenceStore.PrefKey.payType, "");

        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            // The openScreen push here and trackScreen in onResumeContent sit behind opposite
            // AnalyticsTracker checks, so only one of them applies.
            if (!AnalyticsTracker.getInstance().isEnabled()) {
                TagManager tm = TagManager.getInstance(this);
                DataLayer dataLayer = tm.getDataLayer();
                dataLayer.pushEvent("openScreen",
                        DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
                                "loginStatus", CustomerService.getInstance().getLoginStatus(),
                                "screenName", "LargeOrderConfirmationScreen"));
            }
        }

        String csHotLine = AppData.getSetting(MarketUtils.ConfigKey.default_cs_hotline);

        TextView largeOrderLimitText = (TextView) findViewById(ViewIds.large_order_limit_text);
        int largeOrderLimit = LargeOrderHelper.getLargeOrderLimit(CartManager.getInstance().getOrder());
        // The resource's placeholders are filled in order: the hotline first, then the limit for
        // the current order.
        String s = getString(StringIds.large_order_limit_message, csHotLine, largeOrderLimit);
        largeOrderLimitText.setText(s);

        TextView largerOrderThreshold = (TextView) findViewById(ViewIds.large_order_threshold_text);
        int largerOrderThresholdValue = LargeOrderHelper.getLargeOrderThreshold(CartManager.getInstance().getOrder());
        // The threshold is the only format argument; a threshold of 500, say, appears where the
        // resource's placeholder sits.
        largerOrderThreshold.setText(String.format(getString(StringIds.large_order_threshold_message), largerOrderThresholdValue));

        TextView largeOrderOrderMore = (TextView) findViewById(ViewIds.large_order_more);
        TextView locationOrderMore = (TextView) findViewById(ViewIds.location_order_more);
        // Both order more views open the home pager and then call newOrder(null), in that order.
        largeOrderOrderMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LargeOrderConfirmationActivity.this, HomePagerHalfScreenActivity.class);
                startActivity(intent);
                newOrder(null);
            }
        });
        locationOrderMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LargeOrderConfirmationActivity.this, HomePagerHalfScreenActivity.class);
                startActivity(intent);
                newOrder(null);
            }
        });

        TextView promotionLargeOrder = (TextView) findViewById(ViewIds.large_order_promotion);
        TextView promotionLocationOrder = (TextView) findViewById(ViewIds.location_promotion);
        promotionLargeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered customers get the registered promotions screen and everyone else the
                // guest one; newOrder(null) follows in both branches.
                if (CustomerService.getInstance().isRegistered()) {
                    IntentLauncher.openRegisteredPromotions(LargeOrderConfirmationActivity.this);
                    newOrder(null);
                } else {
                    IntentLauncher.openGuestPromotions(LargeOrderConfirmationActivity.this);
                    newOrder(null);
                }
            }
        });
        promotionLocationOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomerService.getInstance().isRegistered()) {
                    IntentLauncher.openRegisteredPromotions(LargeOrderConfirmationActivity.this);
                    newOrder(null);
                } else {
                    IntentLauncher.openGuestPromotions(LargeOrderConfirmationActivity.this);
                    newOrder(null);
                }
            }
        });

        TextView addressLargeOrder = (TextView) findViewById(ViewIds.large_order_address);
        TextView addressLocationOrder = (TextView) findViewById(ViewIds.location_address);
        // Both address views open the addresses screen, then call newOrder(null).
        addressLargeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openAddresses(LargeOrderConfirmationActivity.this);
                newOrder(null);
            }
        });
        addressLocationOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openAddresses(LargeOrderConfirmationActivity.this);
                newOrder(null);
            }
        });

        TextView trackOrderBtn = (TextView) findViewById(ViewIds.large_order_track);
        TextView trackOrderBtnLocation = (TextView) findViewById(ViewIds.location_track);
        trackOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click is logged without checking google_tag_manager_enabled: through
                // AnalyticsTracker when it is enabled, otherwise as a trackEvent on the data
                // layer. The TagManager lookup runs on both paths.
                TagManager tm = TagManager.getInstance(LargeOrderConfirmationActivity.this);
                DataLayer dataLayer = tm.getDataLayer();
                if (AnalyticsTracker.getInstance().isEnabled()) {
                    AnalyticsTracker.getInstance().trackEvent("navigation", "Track_order", "confirmation_screen_click");
                } else {
                    dataLayer.pushEvent("trackEvent",
                            DataLayer.mapOf(
                                    "eventDetails.category", "Track_order",
                                    "eventDetails.action", "click",
                                    "eventDetails.label", "Track_order"));
                }
                // getClass() here is the anonymous listener's class, not the activity's.
                DebugLogger.log(getClass(), "GTM: Track_order");
                IntentLauncher.openTrackOrder(LargeOrderConfirmationActivity.this);
                newOrder(null);
            }
        });
        // Same steps as the handler above, for the location variant of the track button.
        trackOrderBtnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagManager tm = TagManager.getInstance(LargeOrderConfirmationActivity.this);
                DataLayer dataLayer = tm.getDataLayer();
                if (AnalyticsTracker.getInstance().isEnabled()) {
                    AnalyticsTracker.getInstance().trackEvent("navigation", "Track_order", "confirmation_screen_click");
                } else {
                    dataLayer.pushEvent("trackEvent",
                            DataLayer.mapOf(
                                    "eventDetails.category", "Track_order",
                                    "eventDetails.action", "click",
                                    "eventDetails.label", "Track_order"));
                }
                DebugLogger.log(getClass(), "GTM: Track_order");
                IntentLauncher.openTrackOrder(LargeOrderConfirmationActivity.this);
                newOrder(null);
            }
        });

        TextView rateMyOrder = (TextView) findViewById(ViewIds.large_order_rate);
        TextView rateMyOrderLocation = (TextView) findViewById(ViewIds.location_rate);
        // Both rate views open the rating screen, then call newOrder(null).
        rateMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openRateOrder(LargeOrderConfirmationActivity.this);
                newOrder(null);
            }
        });
        rateMyOrderLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openRateOrder(LargeOrderConfirmationActivity.this);
                newOrder(null);
            }
        });

        // Hides the home icon in the action bar.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
    }

    @Override
    protected void onResumeContent() {
        super.onResumeContent();
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (AnalyticsTracker.getInstance().isEnabled()) {
                AnalyticsTracker.getInstance().trackScreen("LargeOrderConfirmationScreen");
            }
        }
    }

    /**
     * Inflates menu_home, whose action_home item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_home, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.action_home) {
            // Home calls newOrderHome(null) rather than the newOrder(null) used by the content
            // links.
            newOrderHome(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
