/*
 * Base screen for customizing one cart item: it restores or creates the item, then flattens its
 * components and choice selections into rows. Header rows, a quantity control and buttons are
 * placed above those rows. addItemRows builds the rows depth first, and linkDividers then sets
 * their dividers and gathers the grillable items for the customize-all screen. Results from the
 * choice, customize-all and single-product screens come back through onActivityResult, which
 * writes them into the item behind a row by its index in rows. Subclasses supply the new item, the
 * quantity limits and the main button's click handling.
 */
package app.customize;

import address.format.CartOrderManager;
import address.format.OrderMenuController;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.config.AppData;
import app.config.ProductCatalog;

import app.cart.summary.ChoiceItem;
import app.cart.summary.CartItemRow;
import app.cart.summary.ColouredButtonItem;
import app.cart.summary.DismissKeyboardRow;
import app.cart.summary.ProductImageRow;
import app.cart.summary.QuantityOrderComponent;
import app.cart.summary.QuantityPickerComponent;
import app.cart.summary.TextLabelComponent;

import app.navigation.IntentLauncher;
import app.navigation.ItemListActivity;

import customization.ui.ProductCustomizations;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.com.brabera.mcdonalds.activity.grilling.CustomizeAllActivity;
import sg.com.brabera.mcdonalds.activity.grilling.CustomizeProductActivity;
import sg.com.brabera.mcdonalds.activity.order.ChoiceActivity;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.JsonHelper;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.ChoiceShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomizations;

public abstract class ProductCustomizeActivity extends ItemListActivity implements View.OnClickListener {

	private Product product;
	/**
	 * Read from the launching intent in initContent, and 0 when the extra is absent.
	 */
	private int categoryId = 0;

	/**
	 * Nesting level shared by addComponentRows and addChoiceRows; each call overwrites it, so the
	 * level given to pending choices depends on which of them ran last.
	 */
	private int depth = 0;

	private QuantityOrderComponent quantitySelector;
	private QuantityPickerComponent extraRow;
	private int selectionCount = 0;
	private ShoppingCartItem cartItem;
	/**
	 * Bundle key under which onSaveInstanceState stores the item as JSON and initContent reads it
	 * back.
	 */
	private static String ITEM_KEY = "item";
	/**
	 * Filled together with customizationPositions by collectGrillingCustomizations, so entry j of
	 * one list pairs with entry j of the other; the customize-all result relies on that pairing.
	 */
	private ArrayList<ProductCustomizations> customizations;
	private ArrayList<Integer> customizationPositions;
	/**
	 * Holds only the item rows, in display order; a row's index here is the position it was
	 * created with and the position that results refer to.
	 */
	protected List<ItemView> rows;

	/**
	 * Choice selections found on components while adding component rows; they are added after the
	 * item's own choices, so they appear last.
	 */
	List<ChoiceShoppingCartItem> pendingChoices = new ArrayList<ChoiceShoppingCartItem>();


	/**
	 * Records one grillable item's current customizations as two maps from customization code to
	 * quantity, one for extras and one for ingredients, along with the row index. A repeated code
	 * keeps its last quantity. Items whose product is not grillable get no entry.
	 */
	private void collectGrillingCustomizations(ShoppingCartItem item, int position) {
		if (!ProductCatalog.getInstance().getProduct(item.getProductCode()).getGrillable()) {
			return;
		}
		HashMap<String, Integer> ingredientQuantities = new HashMap<String, Integer>();
		HashMap<String, Integer> quantities = new HashMap<String, Integer>();
		if (item.getCustomizations() != null) {
			if (item.getCustomizations().getIngredients() != null) {

				for (ShoppingCartItemCustomization ing : item.getCustomizations().getIngredients()) {
					ingredientQuantities.put(ing.getCustomizationCode(), ing.getQuantity());
				}
			}
			if (item.getCustomizations().getExtras() != null) {
				for (ShoppingCartItemCustomization ing : item.getCustomizations().getExtras()) {
					quantities.put(ing.getCustomizationCode(), ing.getQuantity());
				}
			}
		}
		ProductCustomizations changes = new ProductCustomizations(item.getProductCode(), quantities, ingredientQuantities);
		customizations.add(changes);
		customizationPositions.add(position);
	}

	/**
	 * Opens the activity class passed as NEXT_ACTIVITY, if one is given, and closes this screen in
	 * either case.
	 */
	private void startNextActivity() {
		try {
			Class<?> nextClass = (Class<?>) getIntent().getSerializableExtra(ParamKey.NEXT_ACTIVITY.name());
			if (nextClass != null) {
				startActivity(new Intent(this, nextClass)); 
			}
			finish();
		} catch (Exception e) {

		}
	}

	@Override
	protected void initContent(Bundle state) {
		// When online, this screen needs the browse menu; without it the screen closes before any
		// layout is set.
		if (!OrderMenuController.isOfflineMode() && !OrderMenuController.getInstance().isBrowseMenuLoaded()) {
			finish();
			return;
		}

		setContentView(LayoutIds.product_customize);
		categoryId = getIntent().getIntExtra(ParamKey.CATEGORY_ID.name(), 0);
		// A saved JSON copy of the item takes priority so that edits survive recreation; if
		// parsing fails, the error is logged and a new item is created below.
		if (state != null && state.getString(ITEM_KEY) != null) {
			try {
				cartItem = JsonHelper.fromJson(state.getString(ITEM_KEY), ShoppingCartItem.class);
			} catch (Exception e) {
				DebugLogger.error(this.getClass(), "Error occured", e);
			}
		}

		if (cartItem == null) {
			cartItem = createNewItem();
		}

		// Offline mode has no quantity control, so quantitySelector and extraRow stay null there.
		if (!OrderMenuController.isOfflineMode()) {
			quantitySelector = new QuantityOrderComponent(this, getMinQuantity(), getMaxQuantity(),
					cartItem.getQuantity());
			extraRow = quantitySelector;
		}

		// linkDividers and addChoiceRows read product for parent names, so it is set before the
		// list is populated.
		product = ProductCatalog.getInstance().getProduct(cartItem.getProductCode());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(StringUtils.blackFontText(product.getMenuName()));

		populateItems(); 

	}

	/**
	 * Creates the cart item to customize when none was restored from the saved state.
	 */
	protected abstract ShoppingCartItem createNewItem();

	@Override
	protected void onResumeContent() {
		if (!OrderMenuController.isOfflineMode()) {
			// When online, the screen closes once the order can no longer proceed; otherwise the
			// options menu is rebuilt so that onPrepareOptionsMenu refreshes the daypart icon.
			if (!CartOrderManager.getInstance().isReadyForOrder()) {
				finish();
				return;
			} else {
				invalidateOptionsMenu();
			}
		} else {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Lists, in order: the product image, spacer rows, the quantity label and control (only online
	 * with no promotion on the item), the main button, the customize-all button when allowed, more
	 * spacers, then the item rows. The customize-all button needs online mode, grilling enabled in
	 * config and no promo type on the item.
	 */
	@Override
	protected List<ItemView> buildItemViews() {
		Product product = ProductCatalog.getInstance().getProduct(cartItem.getProductCode());
		ProductImageRow image = new ProductImageRow(this, product);
		image.setShowVariation(true);

		// rows is rebuilt from scratch, and linkDividers must follow addItemRows because it reads
		// the finished rows.
		rows = new ArrayList<ItemView>();
		addItemRows(cartItem, 0, 0);
		linkDividers();

		ColouredButtonItem custom = null;
		if (!OrderMenuController.isOfflineMode() && AppData.getBoolean(ConfigKey.grilling_enabled) && cartItem.getPromoType() == null) {
			custom = new ColouredButtonItem(this, StringIds.customize_all, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openCustomizeAll();				
				}
			});
			custom.setTextColour(getResources().getColor(ColorIds.customize_button_text));
			custom.setBackgroundRes(DrawableIds.customize_button_background);
		}
		// In offline mode the main button always shows the offline text, whatever a subclass
		// returns.
		int labelRes = getHeaderLayoutId();
		if(OrderMenuController.isOfflineMode()) {
			labelRes = StringIds.offline_button;
		}	
		List<ItemView> list = new ArrayList<ItemView>();
		list.add(image);
		list.add(new DismissKeyboardRow(this));
		list.add(new DismissKeyboardRow(this));
		list.add(new DismissKeyboardRow(this));
		list.add(new DismissKeyboardRow(this));
		if (CartOrderManager.getInstance().isPromoNone(cartItem) && !OrderMenuController.isOfflineMode()) {
			list.add(new TextLabelComponent(this, StringIds.quantity_label));
			list.add(extraRow);
		}	
		list.add(new DismissKeyboardRow(this));
		// The activity itself is passed as the main button's click listener.
		list.add(new ColouredButtonItem(this, labelRes, this));
		list.add(new DismissKeyboardRow(this));
		if (!OrderMenuController.isOfflineMode() && custom != null) {
			list.add(custom);
		}
		list.add(new DismissKeyboardRow(this));
		list.add(new DismissKeyboardRow(this));
		list.addAll(rows);
		return list;
	}

	/**
	 * A row shows a divider when a next row exists and is either a cart item row or a choice row
	 * without a header, so the last row never gets one here. Any row that is not a ChoiceItem is
	 * cast to CartItemRow; only those two types are added to rows. The grilling lists are
	 * recreated, so running this again after a choice is made rebuilds them from the current
	 * items.
	 */
	protected void linkDividers() {
		customizations = new ArrayList<ProductCustomizations>();
		customizationPositions = new ArrayList<Integer>();
		for (int i = 0; i < rows.size(); i++) {
			ItemView view = rows.get(i);
			if (view instanceof ChoiceItem) {
				ChoiceItem choiceItem = (ChoiceItem) view;
				choiceItem.setParentProductName(product.getMenuName());				
				if (i < rows.size() - 1) {
					ItemView next = rows.get(i + 1);
					if (next instanceof ChoiceItem) {				
						ChoiceItem nextItem = (ChoiceItem) next;
						nextItem.setParentProductName(product.getMenuName());
						if (!nextItem.getDisplayHeader())
							choiceItem.setDisplayDivider(true);
					} else {
						choiceItem.setDisplayDivider(true);					
					}
				}
				collectGrillingCustomizations(choiceItem.getItem(), i);
			} else {
				CartItemRow cartItem = (CartItemRow) view;
				if (i < rows.size() - 1) {
					ItemView next = rows.get(i + 1);
					if (next instanceof ChoiceItem) {			
						ChoiceItem nextItem = (ChoiceItem) next;
						nextItem.setParentProductName(product.getMenuName());
						if (!nextItem.getDisplayHeader())
							cartItem.setDisplayDivider(true);
					} else {
						cartItem.setDisplayDivider(true);
					}
				}
				collectGrillingCustomizations(cartItem.getItem(), i);
			}
		}		
	}	

	/**
	 * Depth first: adds the rows for the item's components, then its choice
	 * selections, then the choice selections collected from the components.
	 */
	public void addItemRows(ShoppingCartItem cartItem, int paramCount, int level) {
		// Cleared first because rows may be rebuilt; leftover choices from an earlier build would
		// otherwise be added again.
		pendingChoices.clear();
		// When the item has no components, it gets a row of its own. That row is marked as
		// choices-only if the item has choice selections, and otherwise has its component divider
		// hidden.
		if (this.cartItem.getComponents() == null || this.cartItem.getComponents().isEmpty()) {
			CartItemRow row = new CartItemRow(this, this.cartItem, rows.size(), paramCount, level);
			if (this.cartItem.getChoiceSelections() != null && !this.cartItem.getChoiceSelections().isEmpty()) {
				row.setContainsChoicesOnly(true);
			} else {
				row.setHideDividerFromComponent(true);
			}
			rows.add(row);
		}
		addComponentRows(cartItem.getComponents(), paramCount, level);		
		addChoiceRows(cartItem.getChoiceSelections(), paramCount, level);	
		// Uses depth, which the call just before has reset to level; at level 0, for example, the
		// components' choices are also shown at depth 0.
		addChoiceRows(pendingChoices, paramCount, depth);
	}

	/**
	 * Nested choice selections are added before the choice that holds them, so a nested choice
	 * appears above its parent. Each row records rows.size() as its position.
	 */
	protected void addChoiceRows(List<ChoiceShoppingCartItem> choices, int paramCount, int level) {
		depth = level;
		// Add choice selections
		if (choices != null) {
			for (ChoiceShoppingCartItem sci : choices) {
				// Recursion
				addChoiceRows(sci.getChoiceSelections(), paramCount, depth);
				ChoiceItem choiceItem = new ChoiceItem(this, sci, rows.size(), paramCount, depth);
				choiceItem.setParentProductName(product.getMenuName());
				rows.add(choiceItem);
			}
		}
	}

	/**
	 * Each component row is added at level and its nested components at level + 1. For example,
	 * three sibling components at level 0 all get depth 0.
	 */
	protected void addComponentRows(List<ShoppingCartItem> components, int paramCount, int level) {
		depth = level;
		// Add components + flatten choice selections
		if (components != null) {
			for (ShoppingCartItem component : components) {

				CartItemRow productRow = new CartItemRow(this, component, rows.size(), paramCount, level);

				rows.add(productRow);
				// Choices and nested components found under this component belong one level
				// deeper.
				depth = level + 1;
				// search and save pending choices
				if (component.getChoiceSelections() != null) {
					pendingChoices.addAll(component.getChoiceSelections());
				}
				// recursion
				if (component.getComponents() != null && !component.getComponents().isEmpty()) {
					addComponentRows(component.getComponents(), paramCount, depth);
				}
			}
		}
	}

	/**
	 * Label of the main button; subclasses may override it, but offline mode replaces it.
	 */
	protected int getHeaderLayoutId() {
		return StringIds.primary_button;
	}

	protected int getCategoryId() {
		return categoryId;
	}

	/**
	 * Looks up the category by index in the controller's non-condiment category list, so position
	 * must fall within that list.
	 */
	public String getCategoryName(int position) {
		return OrderMenuController.getInstance().getNonCondimentCategories().get(position).getCategoryName();
	}

	protected abstract int getMaxQuantity();

	protected abstract int getMinQuantity();

	/**
	 * Returns the cart item with the quantity currently selected.
	 * 
	 * @return The CartItem.
	 */
	protected ShoppingCartItem buildCartItem() {

		// Copies the quantity selected in the control onto the stored item and returns that same
		// item object.
		cartItem.setQuantity(quantitySelector.getCurrentQuantity());

		return cartItem;
	}

	/**
	 * Provide an implementation to change anything if a choice is selected.
	 * 
	 * This is a "hook"
	 */
	protected void onChoiceChosen(String productCode, int index) {

	}

	protected Product getProduct() {
		return product;
	}

	/**
	 * Turns the two maps back into lists, the reverse of collectGrillingCustomizations: extras
	 * {A=2} become one extra with code A and quantity 2. List order follows map iteration.
	 */
	protected ShoppingCartItemCustomizations buildCustomizations(ProductCustomizations productCustomizations) {
		List<ShoppingCartItemCustomization> extras = new ArrayList<ShoppingCartItemCustomization>();
		for (String key : productCustomizations.getQuantities().keySet()) {
			ShoppingCartItemCustomization customization = new ShoppingCartItemCustomization();
			customization.setCustomizationCode(key);
			customization.setQuantity(productCustomizations.getQuantities().get(key));
			extras.add(customization);
		}
		List<ShoppingCartItemCustomization> ingredients = new ArrayList<ShoppingCartItemCustomization>();
		for (String key : productCustomizations.getIngredientQuantities().keySet()) {
			ShoppingCartItemCustomization customization = new ShoppingCartItemCustomization();
			customization.setCustomizationCode(key);
			customization.setQuantity(productCustomizations.getIngredientQuantities().get(key));
			ingredients.add(customization);
		}       
		ShoppingCartItemCustomizations customizations = new ShoppingCartItemCustomizations();

		customizations.setExtras(extras);
		customizations.setIngredients(ingredients);
		return customizations;
	} 

	/**
	 * Handles ids from both the action bar and the popup menu. Home goes to NEXT_ACTIVITY when the
	 * intent carries one, and otherwise cancels and finishes.
	 */
	public void onMenuAction(int id) {
		if (id == android.R.id.home) {
			if (getIntent().getSerializableExtra(ParamKey.NEXT_ACTIVITY.name()) != null) {
				startNextActivity();
			} else {
				IntentLauncher.cancelAndFinish(this);
			}
		} else if (id == ViewIds.daypart) {
			IntentLauncher.continueOrder(this);
		} else if (id == ViewIds.delivery) {
			IntentLauncher.openDeliveryDetails(this);
		} else if (id == ViewIds.favourite) {
			IntentLauncher.openFavouriteOrders(this);
		} else if (id == ViewIds.overflow_menu_action_button) {
			showPopup(findViewById(id));
		}
	}     

	protected void openCustomizeAll() {
		// Nothing opens when no grillable row was collected; request code 2 is matched in
		// onActivityResult.
		if (customizations.size() > 0) {
			Intent i = new Intent(this, CustomizeAllActivity.class);
			i.putExtra("customizations_list", customizations);
			startActivityForResult(i, 2);			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 is a choice result, 2 is the customize-all result, and any other code
		// carries one product's customizations.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 3) {
				String choice = data.getStringExtra(ChoiceActivity.EXTRA_CHOICE);
				int position = data.getIntExtra(ChoiceActivity.EXTRA_POSITION, -1 );
				// The returned position indexes rows and must point at a ChoiceItem; linkDividers
				// then reruns so that dividers and grilling lists reflect the new choice.
				ChoiceItem item = (ChoiceItem) rows.get(position);
				item.setChosen(choice);
				linkDividers();
				onChoiceChosen(choice, position);				
			} else if (requestCode == 2) {
				ArrayList<ProductCustomizations> customizations = (ArrayList<ProductCustomizations>) data.getSerializableExtra("customizations_list");
				// Entry j is written to the row at customizationPositions entry j, which relies on
				// the returned list keeping the order in which it was sent.
				for (int j = 0; j < customizations.size(); j++) {
					ShoppingCartItemCustomizations newC = this.buildCustomizations(customizations.get(j));
					ItemView row = rows.get(customizationPositions.get(j));
					if (row != null) {
						ShoppingCartItem current = null; 
						if (row instanceof ChoiceItem) {
							current = ((ChoiceItem)(row)).getItem();
						} else {
							current = ((CartItemRow)row).getItem();
						}
						if (current != null) {
							current.setCustomizations(newC);
							row.refresh();
						}
					}
				}
				// The returned list replaces the stored one, so a later customize-all starts from
				// these values.
				this.customizations = customizations;
			} else {
				ShoppingCartItemCustomizations multiProductCustomizations = buildCustomizations((ProductCustomizations) data.getSerializableExtra(CustomizeProductActivity.EXTRA_CUSTOMIZATIONS));
				int position = data.getIntExtra(ParamKey.POSITION_IN_LIST.name(), -1); 
				// Position -1 means the customizations belong to the main item rather than to a
				// row.
				if (position == -1) {
					cartItem.setCustomizations(multiProductCustomizations);
				} else {
					ItemView row = rows.get(position);
					if (row instanceof ChoiceItem) {
						((ChoiceItem)(row)).getItem().setCustomizations(multiProductCustomizations);
					} else {
						((CartItemRow)row).getItem().setCustomizations(multiProductCustomizations);
					}
					row.refresh();
				}
			}
		}  
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same overflow popup as the action button.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showPopup(findViewById(ViewIds.overflow_menu_action_button));
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		onMenuAction(item.getItemId());

		// Always reports the item as handled, including ids that onMenuAction ignores.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!OrderMenuController.isOfflineMode()) {
			// When online, the daypart item shows the controller's current daypart icon.
			menu.findItem(ViewIds.daypart).setIcon(OrderMenuController.getInstance().getDayPartIconRes());
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Offline, nothing is saved, so a recreated screen calls createNewItem again. Online, the
		// current quantity is copied in first so that it survives recreation.
		if (!OrderMenuController.isOfflineMode()) {
			if (quantitySelector != null) {
				cartItem.setQuantity(quantitySelector.getCurrentQuantity());
			}
			try {
				outState.putString(ITEM_KEY, JsonHelper.toJson(cartItem));
			} catch (Exception e) {
				DebugLogger.error(this.getClass(), "onSaveInstanceState - Error", e);
			}
		}
		super.onSaveInstanceState(outState);
	}	

	/**
	 * Method to trigger the Overflow menu from a button or event.
	 */
	public void showPopup(View v) {
		// Every popup title is rewritten in the condensed font before the popup is shown.
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(MenuIds.overflow_menu, popup.getMenu());
		int childCount = popup.getMenu().size();
		for (int i = 0; i < childCount; i++) {
			MenuItem item = popup.getMenu().getItem(i);
			item.setTitle(StringUtils.condensedFontText(item.getTitle().toString()));
		}
		boolean isHideFav = false;
		boolean favoriteOrderEnabled = AppData.getBoolean(ConfigKey.mobile_android_enable_favourite_order);
		Integer apiVersionNumber = AppData.getInteger(ConfigKey.rest_api_version);	
		// Favourites are only offered for REST API versions outside 30000..30081
		if (favoriteOrderEnabled
				&& (apiVersionNumber >= 30082 || apiVersionNumber < 30000)) {
			isHideFav = true;
		}

		// The favourite entry is visible only when config enables favourite orders and the version
		// check above passes.
		popup.getMenu().findItem(ViewIds.favourite).setVisible(isHideFav); 

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onMenuAction(item.getItemId());
				return true;
			}
		});
		popup.show();
	}

}
