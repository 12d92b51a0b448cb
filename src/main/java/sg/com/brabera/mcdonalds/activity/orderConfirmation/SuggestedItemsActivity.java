/*
 * Shows the products whose ids arrive in the "SUGGESTED_ITEMS" intent extra. It keeps only ids
 * found in the catalog and currently available, and closes itself when none remain. initContent
 * sets the layout, pushes an openScreen event when tag manager is enabled but no containers are
 * present, configures the action bar and loads the list. onResumeContent tracks a screen view in
 * the opposite containers case. The adapter is observed so the screen finishes once it becomes
 * empty, and a view_item_list event reports up to 30 suggested products.
 */
package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import address.format.CartOrderManager;
import address.format.CustomerService;
import address.format.OrderMenuController;

import android.app.ActionBar;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppData;
import app.config.ProductCatalog;
import app.navigation.AppActivity;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import cart.SuggestedItemsAdapter;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;

/**
 *  This activity shows the suggested items screen
 *
 */
public class SuggestedItemsActivity extends AppActivity {
	/**
	 * Assigned before the observer is registered, because the observer reads this field to check
	 * for emptiness.
	 */
	private SuggestedItemsAdapter adapter;

	@Override
	protected void initContent(final Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_suggested_items);

		// The data layer path runs only when no containers are present, and onResumeContent tracks
		// only when they are, so at most one of the two records the screen.
		if( AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && ! AnalyticsTracker.getInstance().isContainersPresent()) {
		    final DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
		    dataLayer.pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(), "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "SuggestedItemsScreen"));
		}

		//set title and back route
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A mask of DISPLAY_SHOW_HOME with value 0 clears only that bit, so the home icon is
		// hidden while the up arrow set above stays.
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		loadSuggestedItems();

		((TextView) findViewById(ViewIds.suggested_items_title)).setText(((TextView) findViewById(ViewIds.suggested_items_title)).getText().toString().toUpperCase());
	}

	@Override
	protected void onResumeContent() {
		// Track screen view
		if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) &&  AnalyticsTracker.getInstance().isContainersPresent()) {
			AnalyticsTracker.getInstance().trackScreenView("Suggestions for you");
		}
	}

	/**
	 * Loads the suggested products passed in the intent and lists the available ones.
	 * The screen closes when none of them is available.
	 */
	private void loadSuggestedItems() {
		// The caller must supply this extra, because the loop below iterates it directly.
		final ArrayList<String> productIds = getIntent().getStringArrayListExtra("SUGGESTED_ITEMS");

		final ListView listView = (ListView) findViewById(ViewIds.suggested_items_list);
		final List<ShoppingCartItem> itemsToAdd = new ArrayList<ShoppingCartItem>();

		// Build GA4 item mapping
		final List<Product> itemList = new ArrayList<Product>();
		// Ids missing from the catalog or unavailable are skipped, so itemList and itemsToAdd stay
		// the same length and order.
		for( final String productId : productIds ) {
			final Product product = ProductCatalog.getInstance().getProduct(productId);
			if( product != null ) {
				if (OrderMenuController.getInstance().isProductAvailable(product)) {
					itemList.add(product);
					final ShoppingCartItem orderItem = CartOrderManager.getInstance().createCartItem(product);
					itemsToAdd.add(orderItem);
				}
			}
		}

		// Finishing here keeps an empty list from ever being shown.
		if( itemsToAdd.isEmpty()) {
			finish();
		} else {
			adapter = new SuggestedItemsAdapter(this, itemsToAdd);
			listView.setAdapter(adapter);
			// Closes the screen whenever a data change leaves the adapter with no items.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					if (adapter.isEmpty()) {
						finish();
					}
				}
			});

			// Track Impressions
			if( AnalyticsTracker.getInstance().isContainersPresent()) {
				// Build GA4 mapping
				final Bundle eventParams = new Bundle();
				// Initial capacity matches the 30-item cap applied in the loop.
				final ArrayList<Bundle> itemBundles = new ArrayList<Bundle>(30);
				int index = 0;
				for( final Product product : itemList ) {
					final Bundle itemBundle = AnalyticsTracker.getInstance().buildItemBundle(product);

					// The index is incremented before it is stored, so positions are 1-based; with
					// 45 products the bundles carry indexes 1 to 30 and the loop stops after the
					// 30th.
					index++;
					itemBundle.putLong("index", index);
					itemBundles.add(itemBundle);

					if( index>=30 ) {
						break;
					}
				}
				eventParams.putParcelableArrayList("items", itemBundles);
				eventParams.putString("item_list", getResources().getString(StringIds.suggested_items_list_name));
				AnalyticsTracker.getInstance().logEvent("view_item_list", eventParams);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The up button closes this activity rather than starting another screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
