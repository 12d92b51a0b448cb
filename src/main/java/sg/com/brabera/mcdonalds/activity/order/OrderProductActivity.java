/*
 * Shows the variants of one menu product as a choice list, or forwards straight to
 * OrderProductDetailAddActivity when the product has exactly one variant. initContent reads the
 * product code and category index from the launching Intent, resolves the product through
 * ProductCatalog, and copies a category name onto it. It then either forwards or calls
 * populateItems, and createItemViews supplies the image, spacer and choice rows. Action bar items,
 * the hardware menu key and the overflow popup all end in handleMenuItem. The nutrition, food and
 * allergen handlers build dialogs from the product's AdditionalInfo entries, keeping those of one
 * type value each.
 */
package sg.com.brabera.mcdonalds.activity.order;

import address.format.CartOrderManager;
import address.format.CustomerService;
import address.format.OrderMenuController;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.cart.summary.DismissKeyboardRow;
import app.cart.summary.ProductChoiceRow;
import app.cart.summary.ProductImageRow;

import app.config.AppData;
import app.config.ProductCatalog;

import app.navigation.ItemListActivity;
import app.navigation.IntentLauncher;

import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.AdditionalInfo;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;

public class OrderProductActivity extends ItemListActivity
{
	/**
	 * Resolved from the PRODUCT_CODE extra in initContent. createItemViews and the dialog handlers
	 * dereference it without a null check.
	 */
	private Product selectedProduct;
	/**
	 * Variant list fetched in initContent; its size decides between forwarding and listing, and
	 * onResumeContent checks it again.
	 */
	private List<Product> variants;
	/**
	 * Static, so it is shared by every instance and overwritten by each initContent; it indexes
	 * the non-condiment categories and is forwarded as CATEGORY_ID.
	 */
	private static int categoryIndex;

	/**
	 * Rows come out in a fixed order: one image row, four DismissKeyboardRow spacers, then one
	 * choice row per non-null variant. Variants are fetched again here rather than read from the
	 * field.
	 */
	@Override
	protected List<ItemView> createItemViews()
	{
		final List<ItemView> views = new ArrayList<ItemView>();
		views.add(new ProductImageRow(this, selectedProduct));
		views.add(new DismissKeyboardRow(this));
		views.add(new DismissKeyboardRow(this));
		views.add(new DismissKeyboardRow(this));
		views.add(new DismissKeyboardRow(this));

		final List<Product> variants = ProductCatalog.getInstance().getVariants(selectedProduct);
		// Only non-null variants advance the position, so variants [A, null, B] give A position 0
		// and B position 1.
		int cnt_position = 0;
		for(final Product product : variants)
		{
			if(product != null)
			{
				// Each variant takes the parent's category name so the row and the analytics
				// bundle below both see it.
				product.setCategoryName(selectedProduct.getCategoryName());
				final ProductChoiceRow choice = new ProductChoiceRow(this, product);
				choice.setPosition(cnt_position++);
				choice.setVariantName(selectedProduct.getMenuName());
				views.add(choice);

			}
		}
		// The item-list event is logged only when analytics containers are present, and it covers
		// at most MAX_ITEM_PER_LIST variants.
		if(AnalyticsTracker.getInstance().isContainersPresent()){
			Bundle params= new Bundle();
			int cnt_idx = 0;
			final int MAX_ITEM_PER_LIST=30;
			ArrayList<Bundle> items = new ArrayList<Bundle>(MAX_ITEM_PER_LIST);
			for (final Product product : variants)
			{
				if(product == null) continue;
				product.setCategoryName(selectedProduct.getCategoryName());
				Bundle item =AnalyticsTracker.getInstance().buildItemBundleWithQuantity(product,"",1);
				//For multi list, we need to put cnt_idx to know the position and locaiton within one list as well
				item.putLong("index",++cnt_idx);
				items.add(item);
				if(cnt_idx>=MAX_ITEM_PER_LIST){
					break;
				}
			}
			params.putParcelableArrayList("items", items);
			params.putString("item_list",  selectedProduct.getMenuName());
			AnalyticsTracker.getInstance().logEvent("view_item_list", params);


		}
		return views;
	}

	/**
	 * Bails out with finish before reading any extras when the browse menu is not loaded. Later
	 * steps assume the category index is valid for the category list and the product code resolves
	 * to a product.
	 */
	@Override
	protected void initContent(final Bundle savedInstanceState)
	{
		if(! OrderMenuController.getInstance().isBrowseMenuLoaded()){
			finish();
			return;
		}
		setContentView(LayoutIds.zorder_initial_order_product_variants);

		// Set Category name
		categoryIndex = getIntent().getIntExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), 0);

		//Push screen view to DataLayer for Google Tag Manager
		if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && !AnalyticsTracker.getInstance().isContainersPresent())
		{
			TagManager tagManager = TagManager.getInstance(this);
			DataLayer dataLayer = tagManager.getDataLayer();
			Map<String, Object> dataMap = DataLayer.mapOf(
					"customerType", CustomerService.getInstance().getCustomerType(),
					"loginStatus", CustomerService.getInstance().getLoginStatus(),
					"screenName", "OrderProductDimensionScreen");
			dataLayer.pushEvent("openScreen",dataMap);
		}
		final String productCode = getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
		selectedProduct = ProductCatalog.getInstance().getProduct(productCode);

		// Set Category name
		List<DisplayCategory> categories =OrderMenuController.getInstance().getNonCondimentCategories();
		// Throws if categoryIndex is outside the list, since get is called unchecked.
		selectedProduct.setCategoryName(categories.get(categoryIndex).getCategoryName());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// On API 18 and below the icon is set explicitly and only the title is hidden. Newer
		// versions hide both title and home, leaving only the up arrow enabled above.
		if(Build.VERSION.SDK_INT<=18) {
			getActionBar().setIcon(DrawableIds.actionbar_icon);
			getActionBar().setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE);
		}else{
			getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		}

		// variants list
		variants = ProductCatalog.getInstance().getVariants(selectedProduct);
		// With exactly one variant the list is skipped. The Intent carries that variant's code,
		// the same category index and the NEXT_ACTIVITY extra unchanged, and finish removes this
		// screen from the back stack. Zero or several variants take the list path; with zero, only
		// the image and spacer rows appear.
		if(variants.size() == 1) {
			final Intent intent = new Intent(OrderProductActivity.this, OrderProductDetailAddActivity.class);
			intent.putExtra(MarketUtils.ParamKey.PRODUCT_CODE.name(), variants.get(0).getProductCode());
			intent.putExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), categoryIndex);
			intent.putExtra(MarketUtils.ParamKey.NEXT_ACTIVITY.name(),getIntent().getSerializableExtra(MarketUtils.ParamKey.NEXT_ACTIVITY.name()));
			startActivity(intent);
			finish();
		}
		else
		{
			// Push screen view to Google Analytics
			if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
				// Uses the cart name here, while onResumeContent uses the menu name for the same
				// screen.
				AnalyticsTracker.getInstance().trackScreenView(selectedProduct.getCartName() + " Variants");
			}

			// Builds the rows through createItemViews; the nutrition, food and allergen images and
			// the nutrition text are hidden only after that.
			populateItems();

			(( ImageView )findViewById(ViewIds.zorder_order_product_nutri_image)).setVisibility(View.GONE);
			(( TextView )findViewById(ViewIds.zorder_nutri_string)).setVisibility(View.GONE);
			(( ImageView )findViewById(ViewIds.zorder_order_product_food_image)).setVisibility(View.GONE);
			(( ImageView )findViewById(ViewIds.zorder_order_product_allergen_image)).setVisibility(View.GONE);

		}
	}

	/**
	 * Runs on every resume, so the variant screen view is tracked again each time the user comes
	 * back. A cart that is no longer ready for ordering closes the screen. Otherwise
	 * invalidateOptionsMenu makes onPrepareOptionsMenu refresh the my-order icon.
	 */
	@Override
	protected void onResumeContent()
	{
		if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
			if (variants.size() > 1) {
				// Push screen view to Google Analytics
				AnalyticsTracker.getInstance().trackScreenView(selectedProduct.getMenuName() + " Variants");
			}
		}
		if(!CartOrderManager.getInstance().isReadyForOrder()){
			finish();
		}else{
			invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(MenuIds.zorder_order_confirm, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// The icon is re-read from OrderMenuController each time the menu is prepared, so
		// invalidating the menu shows the current order state.
		menu.findItem(ViewIds.menu_zorder_my_order).setIcon(OrderMenuController.getInstance().getMenuIcon());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Every action bar selection, including home, is passed to handleMenuItem and reported as
		// consumed.
		handleMenuItem(item.getItemId());
		return true;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		// The hardware menu key opens the same popup as the overflow item, anchored on the
		// overflow item's view.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			final View menuItemView = findViewById(ViewIds.menu_zorder_overflow);
			showPopup(menuItemView);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}


	/**
	 * Shared dispatcher for action bar items and popup items. Home cancels and finishes, and ids
	 * that match no branch are ignored.
	 */
	public void handleMenuItem(final int menuItemId)
	{
		if ( menuItemId == android.R.id.home)
		{
			IntentLauncher.cancelAndFinish(this);
		}

		else if ( menuItemId == ViewIds.menu_zorder_my_order)
		{
			IntentLauncher.continueOrder(this);
		}
		else if (menuItemId ==  ViewIds.menu_zorder_delivery_details)
		{
			IntentLauncher.openDeliveryDetails(this);
		}

		else if (menuItemId == ViewIds.menu_zorder_favorite)
		{
			IntentLauncher.openFavouriteOrders(this);
		}
		else if(menuItemId == ViewIds.menu_zorder_overflow)
		{
			final View menuItemView = findViewById(menuItemId);
			showPopup(menuItemView);
		}
	}


	//nutri DialogButton
	public void KcalDialogBtnOnClick(final View v){
		String productCode = getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
		Product selectedProduct = ProductCatalog.getInstance().getProduct(productCode);
		List<AdditionalInfo> nutritioninfo = selectedProduct.getAdditionalInfos();
		// The URL comes from app configuration and is opened through openUrlAndFinish, so the
		// result depends on config, not on the product looked up above.
		final String URL = AppData.getString(MarketUtils.ConfigKey.nutrition_info_url);
		IntentLauncher.openUrlAndFinish(OrderProductActivity.this, URL, false);
	}

	//nutri DialogButton
	public void nutritioninfoDialogBtnOnClick(final View v){
		// Re-reads the product by code and joins, with no separator, the information of every
		// entry whose type is 1. A null or empty list, or no matching entry, shows the dialog with
		// an empty message.
		List<AdditionalInfo> nutritioninfo = ProductCatalog.getInstance().getProduct(selectedProduct.getProductCode()).getAdditionalInfos();
		StringBuilder sb = new StringBuilder();
		if (nutritioninfo != null) 
		{
			if(nutritioninfo.size() > 0)
			{
				for(int i = 0 , j = nutritioninfo.size(); i < j; i++)
				{
					if(nutritioninfo.get(i).getType()==1)
					{
						sb.append(nutritioninfo.get(i).getInformation().toString());
						DebugLogger.debug(getClass(), "[DEBUG] nutritioninfo get(i).getInformation().toString()= "+ nutritioninfo.get(i).getInformation().toString());
					}
				}
			}
			DebugLogger.debug(getClass(), "[DEBUG] nutritioninfo= "+ nutritioninfo);
		}

		String detail = sb.toString();
		AlertDialog.Builder builder = DialogUtils.createBuilder(this, StyleIds.dialog_theme);
			builder.setIcon( DrawableIds.info_icon);
			builder.setTitle(StringIds.information_title);
			builder.setMessage(detail);
			// The OK button only dismisses; nothing else reacts to the dialog.
			builder.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
	}

	//food DialogBtn
	public void foodDialogBtnOnClick (final View v){
		// Same procedure as the nutrition dialog, but it keeps entries of type 2.
		List<AdditionalInfo> foodinfo = ProductCatalog.getInstance().getProduct(selectedProduct.getProductCode()).getAdditionalInfos();
		StringBuilder sb = new StringBuilder();
		if (foodinfo != null) 
		{
			if(foodinfo.size() > 0)
			{
				for(int i = 0 , j = foodinfo.size(); i < j; i++)
				{
					if(foodinfo.get(i).getType()==2)
					{
						sb.append(foodinfo.get(i).getInformation().toString());
						DebugLogger.debug(getClass(), "[DEBUG] nutritioninfo get(i).getInformation().toString()= "+ foodinfo.get(i).getInformation().toString());
					}
				}
			}
			DebugLogger.debug(getClass(), "[DEBUG] nutritioninfo= "+ foodinfo);
		}

		String detail2 = sb.toString();
		AlertDialog.Builder builder2 = DialogUtils.createBuilder(this, StyleIds.dialog_theme);
			builder2.setIcon(DrawableIds.info_icon);
			builder2.setTitle(StringIds.information_title);
			builder2.setMessage(detail2);
			builder2.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder2.show();
	}
	
	public void allergenDialogBtnOnClick (final View v){
		// Same procedure again for entries of type 3. It uses the allergen icon and a title string
		// resolved through getResources instead of a resource id.
		List<AdditionalInfo> allergeninfo = ProductCatalog.getInstance().getProduct(selectedProduct.getProductCode()).getAdditionalInfos();
		StringBuilder sb = new StringBuilder();
		if (allergeninfo != null) 
		{
			if(allergeninfo.size() > 0)
			{
				for(int i = 0 , j = allergeninfo.size(); i < j; i++)
				{
					if(allergeninfo.get(i).getType()==3)
					{
						sb.append(allergeninfo.get(i).getInformation().toString());
						DebugLogger.debug(getClass(), "[DEBUG] nutritioninfo get(i).getInformation().toString()= "+ allergeninfo.get(i).getInformation().toString());
					}
				}
			}
			DebugLogger.debug(getClass(), "[DEBUG] nutritioninfo= "+ allergeninfo);
		}

		String detail3 = sb.toString();
		AlertDialog.Builder builder3 = DialogUtils.createBuilder(this,StyleIds.dialog_theme);
			builder3.setIcon( DrawableIds.allergen_icon);
			builder3.setTitle(getResources().getString(StringIds.allergen_title));
			builder3.setMessage(detail3);
			builder3.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder3.show();
	}

	/**
	 * A new popup is inflated on every call, so the title rewriting and favourite visibility are
	 * worked out afresh each time.
	 */
	public void showPopup(final View v)
	{
		final PopupMenu popupMenu = new PopupMenu(this, v);
		final MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(MenuIds.zorder_overflow, popupMenu.getMenu());

		// Each overflow title is rewritten through StringUtils.condensedFontText before the popup
		// is shown.
		for(int i = 0, size = popupMenu.getMenu().size(); i<size; i++)
		{
			final MenuItem p = popupMenu.getMenu().getItem(i);
			final String checkValueMenuTitleStr = p.getTitle().toString();
			final String menuTitleStr = StringUtils.condensedFontText(checkValueMenuTitleStr).toString();
			p.setTitle(menuTitleStr);
		}

		boolean enableFavoriteOrder = AppData.getBoolean(MarketUtils.ConfigKey.mobile_android_enable_favourite_order);
		// The version is compared as an Integer and auto-unboxed in the expression below.
		Integer restApiVer =  AppData.getInteger(MarketUtils.ConfigKey.rest_api_version);

		// Favourite orders need API version 30082 or later, or a version below 30000
		boolean isFavoriteVisible = enableFavoriteOrder && (restApiVer >= 30082
				|| restApiVer < 30000);
		// For example, with favourites enabled, version 30050 hides the item, while 29999 or 30082
		// shows it. With favourites disabled it is always hidden.
		popupMenu.getMenu().findItem(ViewIds.menu_zorder_favorite).setVisible(isFavoriteVisible);

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Popup clicks reuse the action bar dispatcher, so both menus behave the same.
				OrderProductActivity.this.handleMenuItem(item.getItemId());
				return true;
			}
		});

		popupMenu.show();
	}
}
