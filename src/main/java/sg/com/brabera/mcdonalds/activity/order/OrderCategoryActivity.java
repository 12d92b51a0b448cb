/*
 * Shows the orderable menu as swipeable pages, one per display category, each listing that
 * category's displayable products, with action-bar tabs kept in step with the pager in both
 * directions. initContent loads the categories before building the pager adapter and tabs, and
 * tabsReady stays false while tabs are added so the automatic selection of the first tab sends no
 * analytics. Tab selection and the initial reselect push screen and product-impression events,
 * either through AnalyticsTracker when it is enabled or through the Tag Manager data layer. The
 * static categoryIndex, selectedTab and appContext are shared with the static CategoryFragment,
 * whose product taps open OrderProductActivity with request code 1, handled back in
 * onActivityResult.
 */
package sg.com.brabera.mcdonalds.activity.order;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import app.navigation.IntentLauncher;
import app.config.AppData;
import app.customize.ProductListAdapter;
import address.format.CartOrderManager;
import address.format.CustomerService;
import address.format.OrderMenuController;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sg.com.brabera.mcdonalds.activity.favouriteOrder.FavouriteOrderActivity;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.FontSpan;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * The activity to display the available product category.
 * 
 * We use ViewPager to make swipe changes.
 */
public class OrderCategoryActivity extends app.navigation.AppActivity implements
		ActionBar.TabListener {

	/**
	 * Position of the tab last selected or reselected; onActivityResult returns the pager to it.
	 */
	private static int selectedTab = 0;
	/**
	 * Index into the category list of the current tab, static so the static CategoryFragment can
	 * read it; it is also the tab index passed back in as the CATEGORY_ID extra.
	 */
	private static int categoryIndex = 0;
	private ViewPager viewPager; // The Fragment Pager.
	private CategoryPagerAdapter pagerAdapter; // The adapter for viewPager to
												// add/remove fragment.
	private List<DisplayCategory> categories;
	/**
	 * Static so the static CategoryFragment can reach a TagManager context; it holds the
	 * application context.
	 */
	private static Context appContext;

	/**
	 * Set once the first-tab screen event has been sent from onTabReselected, so a later reselect
	 * of tab 0 sends nothing; cleared by initContent and onDestroy.
	 */
	private static boolean gtmScreenTracked = false;
	/**
	 * False while tabs are being added, so tab callbacks fired during setup skip analytics; set
	 * true just before the initial page is chosen.
	 */
	private boolean tabsReady = false;

	/**
	 * The adapter to add/remove fragment.
	 */
	public class CategoryPagerAdapter extends FragmentPagerAdapter {

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Each page gets a new fragment carrying only the category id; the fragment loads its
			// own products from that id.
			return CategoryFragment.newInstance(categories.get(index)
					.getCategoryId());
		}

		@Override
		public int getCount() {
			// Reads the activity's categories field, so the adapter must not be queried before
			// initContent assigns it.
			return categories.size();
		}

		/*
		 * Set the title used in the tab
		 */
		public CharSequence getPageTitle(int index) {
			// Upper-cases with the app's chosen locale rather than the system one, so
			// locale-specific case rules follow the app language; a blank name yields an empty
			// title instead of failing.
			Locale locale = LocaleManager.getDefaultLocale();
			if (StringUtils.isBlank(categories.get(index).getCategoryName())) {
				return "";
			} else {
				return categories.get(index).getCategoryName()
						.toUpperCase(locale);
			}
		}
	}

	public OrderCategoryActivity() {

	}

	/**
	 * Initialized the activity contents.
	 */
	@Override
	protected void initContent(Bundle savedInstanceState) {

		// Stored before any early return so fragments created later can obtain the Tag Manager
		// data layer without holding the activity.
		appContext = getApplicationContext();
		tabsReady = false;

		// Checked before setContentView, so when the menu cannot be ordered no layout, tabs or
		// analytics are set up.
		if (!OrderMenuController.getInstance().isMenuAvailable()) {
			// If the menu not available for ordering, just finish this
			// activity.
			finish();
			return;
		}
		gtmScreenTracked = false;

		setContentView(LayoutIds.activityOrderCategory);

		// The openScreen event goes to the data layer only when Tag Manager is enabled and
		// AnalyticsTracker is not; the debug line is logged in both cases.
		if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
			if (!AnalyticsTracker.getInstance().isEnabled()) {
				TagManager
						.getInstance(this)
						.getDataLayer()
						.pushEvent(
								"openScreen",
								DataLayer
										.mapOf("customerType",
												CustomerService.getInstance().getCustomerType(),
												"loginStatus",
												CustomerService.getInstance().getLoginStatus(),
												"screenName",
												"OrderCategoryScreen"));
			}
			DebugLogger.debug(getClass(), "GTM: OrderCategoryScreen");
		}

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// On API 18 and below the app icon is set explicitly; on later versions the
		// DISPLAY_SHOW_HOME flag is cleared (value 0 under that mask), hiding the home icon while
		// keeping the up arrow.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			actionBar.setIcon(DrawableIds.appIcon);
		} else {
			actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

		}

		// Retrieve the categories from controller.
		categories = OrderMenuController.getInstance().getDisplayCategories();

		// The adapter reads categories, so this must follow the assignment above; the tab loop
		// below uses the adapter's count and titles.
		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());

		// The pager must hold its adapter before tabs are added, because adding the first tab
		// selects it and onTabSelected immediately calls viewPager.setCurrentItem.
		viewPager = (ViewPager) findViewById(ViewIds.pager);
		viewPager.setAdapter(pagerAdapter);

		// Display the tab bar of categories.
		for (int index = 0; index < pagerAdapter.getCount(); index++) {
			// The tab font is picked by language-country pair: "vi-VN" and "el-CY" use the
			// condensed Open Sans bold face, every other locale uses the Flama condensed face.
			Locale locale = getResources().getConfiguration().locale;
			String currentLocale = locale.getLanguage() + "-"
					+ locale.getCountry();
			if (currentLocale.equals("vi-VN") || currentLocale.equals("el-CY")) {
				SpannableString tabTitle = StringUtils.applyFont(pagerAdapter.getPageTitle(index).toString(),
						new FontSpan(this, "fonts/OpenSans-CondBold.ttf"));
				actionBar.addTab(actionBar.newTab().setText(tabTitle)
						.setTabListener(this));
			} else {
				SpannableString tabTitle = StringUtils.applyFont(
						pagerAdapter.getPageTitle(index).toString(), new FontSpan(this,
								"fonts/flamacondensed-medium-webfont.ttf"));
				actionBar.addTab(actionBar.newTab().setText(tabTitle)
						.setTabListener(this));
			}

		}

		// Swiping a page selects the matching tab, which calls onTabSelected and so updates
		// selectedTab, categoryIndex and the analytics for that category.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}

		});

		// The starting page comes from the CATEGORY_ID extra, defaulting to 0; it is treated as a
		// tab position, not a category id.
		categoryIndex = getIntent().getIntExtra(
				MarketUtils.ParamKey.CATEGORY_ID.name(), 0);
		// From here on tab callbacks send analytics; the first tab's automatic selection during
		// addTab has already happened with this flag false.
		tabsReady = true;
		// If the index differs from the current page, the page listener selects its tab and
		// onTabSelected sends the events; for index 0 the page does not change and nothing fires
		// here.
		viewPager.setCurrentItem(categoryIndex, true);
		ActionBar.Tab tab = actionBar.getTabAt(viewPager.getCurrentItem());
		// Selecting the tab that is already selected triggers onTabReselected, which is how the
		// opening on tab 0 gets its first screen and impression events.
		tab.select();
		selectedTab = viewPager.getCurrentItem();

	}

	/**
	 * Handles the menu item selected.
	 * 
	 * @param itemId
	 */
	public void handleMenuItem(int itemId) {
		// Items are routed by id from both the action bar and the popup; ids matching no branch do
		// nothing.
		if (itemId == android.R.id.home) {
			IntentLauncher.goHome(this);
		} else if (itemId == ViewIds.menuCart) {
			IntentLauncher.openCart(this);
		} else if (itemId == ViewIds.menuDeliveryDetails) {
			Intent intent = new Intent(OrderCategoryActivity.this,
					SelectDeliveryDetailsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			OrderCategoryActivity.this.startActivity(intent);
		} else if (itemId == ViewIds.menuFavouriteOrder) {
			Intent intent = new Intent(OrderCategoryActivity.this,
					FavouriteOrderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			OrderCategoryActivity.this.startActivity(intent);
		} else if (itemId == ViewIds.menuMore) {
			// The popup is anchored to the action-bar view whose id equals the menu item id.
			showPopup(findViewById(itemId));
		} else if (itemId == ViewIds.menuFavouriteOrder) {
			IntentLauncher.openFavouriteOrders(this);
		} else if (itemId == ViewIds.menuDeliveryDetails) {
			IntentLauncher.openDeliveryDetails(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the product screen started from CategoryFragment: on RESULT_OK the
		// pager returns to the last selected tab, on any other result it goes to the first tab;
		// every other request code returns to the last selected tab.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				viewPager.setCurrentItem(selectedTab);
			} else {
				viewPager.setCurrentItem(0);
			}
		} else {
			viewPager.setCurrentItem(selectedTab);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.orderCategory, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gtmScreenTracked = false; // Reset when go out of this activity. Will
									// send the tracking again
									// when come back this activity again.
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same popup as the overflow action item, anchored to that
		// item's view, and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			View actionButton = findViewById(ViewIds.menuMore);
			showPopup(actionButton);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, including ids that handleMenuItem ignores.
		handleMenuItem(item.getItemId());
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem noOfItems = menu.findItem(ViewIds.menuCart);

		// The cart icon resource comes from the controller; this runs after each
		// invalidateOptionsMenu, such as the one in onResumeContent, so the icon reflects the
		// current cart.
		int drawableResource = OrderMenuController.getInstance().getCartIcon();

		noOfItems.setIcon(drawableResource);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResumeContent() {
		// Uses the static categoryIndex, so after returning from another screen the screen name
		// reflects the tab last selected.
		if (AnalyticsTracker.getInstance().isEnabled()) {
			AnalyticsTracker
					.getInstance()
					.trackScreen("Menu-"
							+ categories.get(categoryIndex).getCategoryName());
		}
		// An invalid cart closes the screen; otherwise the options menu is rebuilt so the cart
		// icon is refreshed.
		if (!CartOrderManager.getInstance().isCartValid()) {
			// If the cart is invalid, finish this activity.
			finish();
		} else {
			invalidateOptionsMenu();
		}

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Position, selectedTab and categoryIndex are updated on every reselect; the analytics
		// below are limited to tab 0.
		viewPager.setCurrentItem(tab.getPosition());
		selectedTab = tab.getPosition();
		categoryIndex = tab.getPosition();

		// Only the first reselect of tab 0 since initContent or onDestroy sends events, which
		// covers the opening on tab 0 that never reaches onTabSelected after tabsReady is set.
		if (!gtmScreenTracked && (selectedTab == 0)) {
			if (AppData
					.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)
					&& tabsReady) {
				// The flag is set before the events are sent, so it stays set even if a push below
				// throws.
				gtmScreenTracked = true;
				if (AnalyticsTracker.getInstance().isEnabled()) {
					AnalyticsTracker.getInstance().trackScreen(
							"Menu-"
									+ categories.get(categoryIndex)
											.getCategoryName());
				} else {
					TagManager
							.getInstance(this)
							.getDataLayer()
							.pushEvent(
									"openScreen",
									DataLayer
											.mapOf("customerType",
													CustomerService.getInstance().getCustomerType(),
													"loginStatus",
													CustomerService.getInstance().getLoginStatus(),
													"screenName",
													"OrderCategoryScreen-"
															+ categories.get(
																	categoryIndex)
																	.getCategoryName()));
				}
				DebugLogger
						.debug(getClass(),
								"GTM: OrderCategoryScreen - "
										+ categories.get(categoryIndex)
												.getCategoryName());
			}
			if (AppData
					.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)
					&& tabsReady) {

				// The impressions use the same displayable filter as CategoryFragment, so they
				// match the products the list shows.
				List<Product> tprod = OrderMenuController.getInstance().getProducts(
						categories.get(categoryIndex).getCategoryId());
				List<Product> products = new ArrayList<Product>();
				for (Product product : tprod) {
					if (OrderMenuController.getInstance().isDisplayable(product)) {
						products.add(product);
					}
				}

				DataLayer dataLayer = TagManager.getInstance(appContext)
						.getDataLayer();
				List<Object> productList = new ArrayList<Object>();

				// AnalyticsTracker items get an index starting at 1, data layer impressions a
				// position starting at 0.
				int position = 0;

				String category = OrderMenuController.getInstance().getDisplayCategories()
						.get(categoryIndex).getCategoryName();

				if (AnalyticsTracker.getInstance().isEnabled()) {
					Bundle event = new Bundle();
					// At most 30 items are sent: for 35 displayable products the loop stops after
					// the item with index 30 and the other five are not logged.
					ArrayList<Bundle> items = new ArrayList<Bundle>(30);
					for (Product p : products) {
						p.setCategoryName(category);
						Bundle bundle = AnalyticsTracker.getInstance().buildItemBundle(p);
						position++;
						bundle.putLong("index", position);
						items.add(bundle);
						if (position >= 30) {
							break;
						}
					}
					event.putParcelableArrayList("items", items);
					event.putString("item_list", category);
					AnalyticsTracker.getInstance().logEvent("view_item_list", event);
				} else {
					for (Product p : products) {
						// Prices are sent as text with two decimals using half-up rounding, so
						// 3.455 becomes "3.46" and 3.5 becomes "3.50"; this branch has no 30-item
						// limit.
						productList
								.add(DataLayer.mapOf(
										"name",
										p.getCartName(),
										"id",
										p.getProductCode(),
										"price",
										p.getPrice()
												.setScale(2,
														RoundingMode.HALF_UP)
												.toString(), "brand", "McD",
										"category", category, "variant",
										p.getVariationName(), "list", category,
										"position", position));
						position++;

					}

					dataLayer.pushEvent(
							"ecomm",
							DataLayer.mapOf("ecommerce", DataLayer.mapOf(
									"impressions", productList)));
					// Overwrites the ecommerce key once the impressions event has been pushed.
					dataLayer.push("ecommerce", "null");
				}
				DebugLogger.debug(getClass(), "GTM: OrderMenuCategoryTracking ----"
						+ category);
				DebugLogger.debug(getClass(), "GTM: OrderMenuCategoryTracking "
						+ productList.toString());
			}

		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Called by tab taps and, through the page listener, by swipes; it updates the shared
		// indexes before the analytics read them.
		viewPager.setCurrentItem(tab.getPosition());
		selectedTab = tab.getPosition();
		categoryIndex = tab.getPosition();

		// Skipped during tab setup because tabsReady is false then; the screen name carries the
		// category name, unlike the plain name sent from initContent.
		if (AppData
				.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)
				&& tabsReady) {
			if (AnalyticsTracker.getInstance().isEnabled()) {
				AnalyticsTracker
						.getInstance()
						.trackScreen("Menu-"
								+ categories.get(categoryIndex)
										.getCategoryName());
			} else {
				TagManager
						.getInstance(this)
						.getDataLayer()
						.pushEvent(
								"openScreen",
								DataLayer
										.mapOf("customerType",
												CustomerService.getInstance().getCustomerType(),
												"loginStatus",
												CustomerService.getInstance().getLoginStatus(),
												"screenName",
												"OrderCategoryScreen-"
														+ categories.get(
																categoryIndex)
																.getCategoryName()));
			}
			DebugLogger.debug(
					getClass(),
					"GTM: OrderCategoryScreen - "
							+ categories.get(categoryIndex).getCategoryName());
		}

		// Repeats the impression reporting of onTabReselected for the newly selected category,
		// following the same 30-item and position rules.
		if (AppData
				.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)
				&& tabsReady) {

			List<Product> tprod = OrderMenuController.getInstance().getProducts(
					categories.get(categoryIndex).getCategoryId());
			List<Product> products = new ArrayList<Product>();
			for (Product product : tprod) {
				if (OrderMenuController.getInstance().isDisplayable(product)) {
					products.add(product);
				}
			}

			DataLayer dataLayer = TagManager.getInstance(appContext)
					.getDataLayer();
			List<Object> productList = new ArrayList<Object>();

			int position = 0;

			String category = OrderMenuController.getInstance().getDisplayCategories().get(categoryIndex)
					.getCategoryName();

			// The category name is stored on each product before its bundle is built.
			if (AnalyticsTracker.getInstance().isEnabled()) {
				Bundle event = new Bundle();
				ArrayList<Bundle> items = new ArrayList<Bundle>(30);
				for (Product p : products) {
					p.setCategoryName(category);
					Bundle bundle = AnalyticsTracker.getInstance().buildItemBundle(p);
					position++;
					bundle.putLong("index", position);
					items.add(bundle);
					if (position >= 30) {
						break;
					}
				}
				event.putParcelableArrayList("items", items);
				event.putString("item_list", category);
				AnalyticsTracker.getInstance().logEvent("view_item_list", event);
			} else {
				// Position is added to each map before it is incremented, so the first product
				// gets position 0.
				for (Product p : products) {
					productList.add(DataLayer.mapOf(
							"name",
							p.getCartName(),
							"id",
							p.getProductCode(),
							"price",
							p.getPrice().setScale(2, RoundingMode.HALF_UP)
									.toString(), "brand", "McD", "category",
							category, "variant", p.getVariationName(), "list",
							category, "position", position));
					position++;
				}

				dataLayer.pushEvent(
						"ecomm",
						DataLayer.mapOf("ecommerce",
								DataLayer.mapOf("impressions", productList)));
				dataLayer.push("ecommerce", "null");
				
			}
			DebugLogger.debug(getClass(), "GTM: OrderMenuCategoryTracking ----"
					+ category);
			DebugLogger.debug(getClass(), "GTM: OrderMenuCategoryTracking "
					+ productList.toString());
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// no implementation
	}

	/**
	 * Shows the menu pop up.
	 */
	public void showPopup(View v) {
		// The popup is inflated anew on each call, so the visibility and titles set below are
		// recomputed every time.
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(MenuIds.orderCategoryPopup, popup.getMenu());

		boolean showFavouriteOrder = false;

		int menuItems = popup.getMenu().size();
		for (int index = 0; index < menuItems; index++) {
			MenuItem menuItem = popup.getMenu().getItem(index);

			// Each title is replaced by its StringUtils.formatTitle form before the popup is
			// shown.
			menuItem.setTitle(StringUtils.formatTitle(menuItem.getTitle().toString()));
		}
		boolean temp = AppData
				.getBoolean(MarketUtils.ConfigKey.mobile_android_enable_favourite_order);
		Integer restApi = AppData
				.getInteger(MarketUtils.ConfigKey.rest_api_version);
		// Favourite orders show only when the config flag is on and the REST API version is at
		// least 30082 or below 30000; for example 30050 hides the item, while 30082 or 29999 shows
		// it.
		if (temp && (restApi >= 30082 || restApi < 30000)) {
			showFavouriteOrder = true;
		} else {
			showFavouriteOrder = false;
		}

		// Visibility is set explicitly each time, so the inflated default for this item never
		// decides it.
		popup.getMenu().findItem(ViewIds.menuFavouriteOrder)
				.setVisible(showFavouriteOrder);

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
	 * The pagerAdapter retrieves the fragments defined in this class to display
	 * the product list.
	 */

	public static class CategoryFragment extends app.navigation.AppFragment {

		private List<Product> products;
		private List<DisplayCategory> categoryList;

		/**
		 * The category id travels in the arguments bundle, so a fragment recreated by the pager
		 * adapter still knows which products to load.
		 */
		public static CategoryFragment newInstance(int categoryId) {
			CategoryFragment fragment = new CategoryFragment();

			Bundle args = new Bundle();
			args.putInt(MarketUtils.ParamKey.CATEGORY_ID.name(), categoryId);
			fragment.setArguments(args);

			return fragment;
		}

		public CategoryFragment() {

		}

		@Override
		public void onAppCreated(Bundle savedInstanceState) {
			// The argument is read in onAppCreated, before the content view is built, so products
			// is filled before createContentView passes it to the adapter.
			int categoryId = getArguments().getInt(
					MarketUtils.ParamKey.CATEGORY_ID.name());

			// When the cart is invalid, the host activity is finished and products stays null.
			if (CartOrderManager.getInstance().isCartValid()) {
				List<Product> tprod = OrderMenuController.getInstance().getProducts(categoryId);
				products = new ArrayList<Product>();
				for (Product product : tprod) {
					if (OrderMenuController.getInstance().isDisplayable(product)) {
						products.add(product);
					}
				}
			} else {
				// If the cart is invalid, finish the hosting activity.
				getActivity()
						.finish();
			}
		}

		@Override
		protected View createContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// The list adapter and the click handler share the products list, so a click position
			// indexes the same product the row shows.
			View rootView = inflater.inflate(LayoutIds.fragmentOrderCategory,
					container, false);

			categoryList = OrderMenuController.getInstance().getDisplayCategories();
			String categoryName = categoryList.get(categoryIndex)
					.getCategoryName();

			ProductListAdapter adapter = new ProductListAdapter(getActivity(),
					products);
			ListView productListView = (ListView) rootView
					.findViewById(ViewIds.productList);
			productListView.setAdapter(adapter);

			productListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Before anything else runs, the tapped product is looked up by the
							// row position in the filtered list.
							Product product = products.get(position);

							if (AppData
									.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
								DataLayer dataLayer = TagManager
										.getInstance(appContext).getDataLayer();
								List<Object> productList = new ArrayList<Object>();
								categoryList = OrderMenuController
										.getInstance().getDisplayCategories();
								String categoryName = categoryList.get(
										categoryIndex).getCategoryName();
								// The category name is read through the static categoryIndex,
								// meaning the tab selected in the activity at click time.
								if (AnalyticsTracker.getInstance().isEnabled()) {
									product.setCategoryName(categoryName);
									Bundle productBundle = AnalyticsTracker
											.getInstance().buildItemBundle(product);
									// The item index is one-based here, so the first row is
									// reported as 1.
									productBundle.putLong("index", position + 1);
									Bundle event = new Bundle();
									ArrayList<Bundle> items = new ArrayList<Bundle>();
									items.add(productBundle);
									event.putParcelableArrayList("items", items);
									event.putString("item_list", categoryName);
									AnalyticsTracker.getInstance().logEvent("select_content",
											event);
								} else {
									productList
											.add(DataLayer
													.mapOf("name",
															product.getCartName(),
															"id",
															product.getProductCode(),
															"price",
															product.getPrice()
																	.setScale(
																			2,
																			RoundingMode.HALF_UP)
																	.toString(),
															"brand", "McD",
															"category",
															categoryName,
															"variant",
															product.getVariationName()));

									// The click is sent under the list name "Search Results" with
									// a one-product list, then the ecommerce key is overwritten.
									dataLayer
											.pushEvent(
													"productClick",
													DataLayer
															.mapOf("ecommerce",
																	DataLayer
																			.mapOf("click",
																					DataLayer
																							.mapOf("actionField",
																									DataLayer
																											.mapOf("list",
																													"Search Results"),
																									"products",
																									productList))));
									dataLayer.push("ecommerce", "null");
								}
								DebugLogger.debug(getClass(),
										"GTM: ProductClick "
												+ productList.toString());
							}

							// A product is blocked when it is not orderable, has a negative price,
							// or is restricted; a price of exactly zero passes, since compareTo
							// returns 0 for it.
							if (!OrderMenuController.getInstance().isOrderable(product)
									|| product.getPrice().compareTo(
											BigDecimal.ZERO) < 0
									|| OrderMenuController.getInstance().isRestricted(product)) {
								Toast toast = Toast.makeText(getActivity(),
										CategoryFragment.this.getString(StringIds.productUnavailable),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								// Only the product code and the tab index are passed;
								// OrderProductActivity looks the product up from the code.
								Intent intent = new Intent(getActivity(),
										OrderProductActivity.class);
								intent.putExtra(
										MarketUtils.ParamKey.PRODUCT_CODE.name(),
										product.getProductCode());
								// Pass the selected category index to the product screen.
								intent.putExtra(
										MarketUtils.ParamKey.CATEGORY_ID.name(),
										categoryIndex);
								// Started through the activity with request code 1, so its
								// onActivityResult receives that code.
								CategoryFragment.this.getActivity()
										.startActivityForResult(intent, 1);
							}
						}
					});

			return rootView;
		}
	}
}
