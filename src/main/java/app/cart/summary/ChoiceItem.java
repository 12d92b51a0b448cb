/*
 * Renders one choice slot of a cart item as a list row. The row shows the product name, a
 * thumbnail, a customization summary, and buttons that open the choice picker, product detail or
 * grilling customization screens. createContent inflates the layout and calls onReady, which binds
 * the widgets from the ChoiceShoppingCartItem. setChosen swaps the item's product, then either
 * rebinds in place through onReady or asks the activity to rebuild the whole list. The choice
 * picker is started with request code 3 and customization with request code 1, each carrying this
 * row's position so the result can be matched back to it.
 */
package app.cart.summary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import address.format.CartOrderManager;
import address.format.OrderMenuController;
import app.config.AppData;
import app.config.NutritionCache;
import app.config.ProductCatalog;
import app.navigation.IntentLauncher;
import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;
import res.LayoutIds;
import res.ViewIds;
import customization.ui.ProductCustomizations;
import sg.com.brabera.mcdonalds.activity.grilling.CustomizeProductActivity;
import sg.com.brabera.mcdonalds.activity.order.ChoiceActivity;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MenuLoaderImageView;
import sg.com.brabera.wos.rests.v2.data.business.ChoiceShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomizations;

/**
 * Represents a choice item. This item is composed of a choice item listing
 * with a summary of configuration below the listing.
 */
@SuppressLint("ViewConstructor")
public class ChoiceItem extends ItemView {

    /**
     * Market enum resolved once in the constructor from the integer market_id config value.
     */
    private MarketUtils.CountryDialingCode settings;

    /** The item. */
    private final ChoiceShoppingCartItem item;

    /** The position. */
    private int position;

    /** The content view. */
    private View view;

    /** has divider. */
    private boolean showDivider;

    /** has header. */
    private boolean showHeader;

    /**
     * Set index given by the caller for comparison; when it equals setIndex this row is the first
     * of its set and gets a header, otherwise it is only logged.
     */
    private int checkSameSetIndex;

    /**
     * Sent to ChoiceActivity as the parent product name; stays null until setParentProductName is
     * called.
     */
    private String parentProductName;

    /**
     * Index of the set this choice belongs to, compared with checkSameSetIndex and logged when the
     * choice is unavailable.
     */
    private int setIndex;

    /**
     * Constructor.
     * @param activity the parent activity
     * @param item the item
     * @param position position in the list view.
     */

    public ChoiceItem(ItemListActivity activity,
                          ChoiceShoppingCartItem item,
                          int position,
                          int setIndex,
                          int CheckSameSetIndex) {
        super(activity);
        this.item = item;
        this.position = position;
        this.setIndex = setIndex;
        this.checkSameSetIndex = CheckSameSetIndex;

        // The header flag is only ever set, never cleared; for example setIndex 2 with
        // CheckSameSetIndex 2 gives a header, while 2 with 0 leaves it false.
        if (setIndex == CheckSameSetIndex) {
            this.showHeader = true;
        }

        settings = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(MarketUtils.ConfigKey.market_id));

    }

    @Override
    public View createContent(LayoutInflater inflater) {

        // Inflated with no parent and kept in a field so onReady can rebind the same view later,
        // as setChosen does.
        view = inflater.inflate(LayoutIds.choice_item, null);

        onReady();
        return view;
    }

    @Override
    public void onReady() {
        // Before createContent has run there is no view, so onReady does nothing.
        if (view != null) {

            View divider = view.findViewById(ViewIds.divider);
            // The divider is only ever made visible here, never hidden; it is also forced visible
            // further down when detail info exists or the choice is unavailable, whatever
            // showDivider says.
            if (showDivider) {
                divider.setVisibility(View.VISIBLE);
            }

            // Set pick name.
            TextView title = (TextView) view.findViewById(ViewIds.choice_name);
            // Looked up by the item's current product code, so after setChosen changes the code a
            // rebind shows the new product; the result is used without a null check, so the code
            // must exist in the catalog.
            Product product = ProductCatalog.getInstance().getProduct(item.getProductCode());
            title.setText(product.getCartName());

            MenuLoaderImageView thumbnail = (MenuLoaderImageView) view.findViewById(ViewIds.choice_thumbnail);
            thumbnail.setImageDrawable(new MenuLoaderImageView.ProductImage(product, MarketUtils.ImageSize.THUMB));
            // The detail button shows only when nutrition info is cached for this product.
            if (NutritionCache.getInstance().getProductNutritionInfo(product.getProductCode()) == null) {
                view.findViewById(ViewIds.show_detail_button).setVisibility(View.GONE);
            }
            else {
                view.findViewById(ViewIds.show_detail_button).setVisibility(View.VISIBLE);
                view.findViewById(ViewIds.divider).setVisibility(View.VISIBLE);
            }

            // Configure button to load choices for product
            Button choice = (Button) view.findViewById(ViewIds.choice_button);
            // position and parentProductName are read when clicked, so later calls to setPosition
            // or setParentProductName take effect without rebinding.
            choice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChoiceActivity.class);
                    // Product choice code
                    intent.putExtra(ChoiceActivity.EXTRA_CHOICE_CODE, item.getChoiceCode());
                    // Parent product name
                    intent.putExtra(ChoiceActivity.EXTRA_PARENT_PRODUCT_NAME, parentProductName);
                    intent.putExtra(ChoiceActivity.EXTRA_POSITION, position);
                    // Request code 3 marks a choice result for the activity; the row's own onClick
                    // sends the same intent.
                    getActivity().startActivityForResult(intent, 3);
                }

            });

            Button showDetail = (Button) view.findViewById(ViewIds.show_detail_button);
            showDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IntentLauncher.openProduct(getActivity(), item.getProductCode());
                }
            });

            // Configure button to customize the product
            if (product.getGrillable() && AppData.getBoolean(MarketUtils.ConfigKey.grilling_enabled)) {

                // The customize listener is attached only when the product is grillable and the
                // grilling_enabled config is true; otherwise this code leaves the button's
                // listener and visibility untouched.
                Button customize = (Button) view.findViewById(ViewIds.customize_button);
                customize.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Create a map of customization code to quantities for the selected product item
                        HashMap<String, Integer> selectedItems = new HashMap<String, Integer>();
                        // Builds maps from customization code to quantity, for example extras
                        // [("A", 2)] become {"A": 2}; a repeated code keeps the last quantity
                        // because put overwrites.
                        HashMap<String, Integer> selectedIngredients = new HashMap<String, Integer>();
                        ShoppingCartItemCustomizations customizations = item.getCustomizations();

                        // Null customizations or null lists leave the maps empty, so the customize
                        // screen starts with nothing selected.
                        if (customizations != null) {
                            // Get the list of extras and the quantities selected for this product item
                            if (customizations.getExtras() != null) {
                                for (ShoppingCartItemCustomization customization: customizations.getExtras()) {
                                    selectedItems.put(customization.getCustomizationCode(), customization.getQuantity());
                                }
                            }
                            // Get the list of ingredients selected
                            if (customizations.getIngredients() != null) {
                                for (ShoppingCartItemCustomization customization: customizations.getIngredients()) {
                                    selectedIngredients.put(customization.getCustomizationCode(), customization.getQuantity());
                                }
                            }
                        }

                        // Create the customization object
                        ProductCustomizations itemCustomizations = new ProductCustomizations(item.getProductCode(),
                                                                                             selectedItems,
                                                                                             selectedIngredients);

                        Intent intent = new Intent(getActivity(), CustomizeProductActivity.class);
                        intent.putExtra(CustomizeProductActivity.EXTRA_CUSTOMIZATIONS, itemCustomizations);
                        intent.putExtra(MarketUtils.ParamKey.POSITION_IN_LIST.name(), position);
                        // Request code 1 marks a customization result, with the row position
                        // passed under POSITION_IN_LIST.
                        getActivity().startActivityForResult(intent, 1);
                    }
                });
            }

            TextView summary = (TextView) view.findViewById(ViewIds.choice_summary);
            // The summary is filled only when MarketUtils.loaded is true; otherwise the
            // not-available label is shown, unless the controller is in offline mode.
            if (MarketUtils.loaded) {
                summary.setText(OrderMenuController.getInstance().getCustomizationSummary(this.item));
            }
            else {
                TextView choiceNotAvailable = (TextView) view.findViewById(ViewIds.choice_not_available);
                if (OrderMenuController.getInstance().isOfflineMode()) {
                    choiceNotAvailable.setVisibility(View.GONE);
                }
                else {
                    view.findViewById(ViewIds.divider).setVisibility(View.VISIBLE);
                    DebugLogger.debug(this.getClass(), "mSetIndex mSetIndex = " + setIndex);
                    DebugLogger.debug(this.getClass(), "mSetIndex mCheckSameSetIndex = " + checkSameSetIndex);
                    choiceNotAvailable.setVisibility(View.VISIBLE);
                }
            }
            summary = (TextView) view.findViewById(ViewIds.choice_summary);
            // An empty or blank summary is hidden; for example "  " trims to length 0.
            if (summary.getText() == null || summary.getText().toString().trim().length() <= 0) {
                summary.setVisibility(View.GONE);
            }

            // Nothing in this class sets the secondary text, so it stays hidden unless the layout
            // itself supplies text.
            summary = (TextView) view.findViewById(ViewIds.choice_secondary_text);
            if (summary.getText() == null || summary.getText().toString().trim().length() <= 0) {
                summary.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /** @return if has a divider above or not */
    public boolean getDisplayDivider() {
        return this.showDivider;
    }

    /** @return if has a header above or not */
    public boolean getDisplayHeader() {
        return this.showHeader;
    }

    /** @return item */
    public ChoiceShoppingCartItem getItem() {
        return this.item;
    }

    /** @return position */
    public int getPosition() {
        return this.position;
    }

    /**
     * Clicking the row does the same as the choice button: it opens ChoiceActivity with the same
     * extras and request code 3.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent(getActivity(), ChoiceActivity.class);
        // Product choice code
        intent.putExtra(ChoiceActivity.EXTRA_CHOICE_CODE, item.getChoiceCode());
        // Parent product name
        intent.putExtra(ChoiceActivity.EXTRA_PARENT_PRODUCT_NAME, parentProductName);
        intent.putExtra(ChoiceActivity.EXTRA_POSITION, position);
        getActivity().startActivityForResult(intent, 3);

    }

    /**
     * Sets the item as chosen.
     *
     * @param pick the pick
     */
    public void setChosen(String pick) {

        // Update shopping cart.
        Product chosenProduct = null;
        // In the for header, item still means the field, because the loop variable's scope is only
        // the body; inside the body, item is the candidate Product being matched against pick.
        for (Product item : OrderMenuController.getInstance().getChoiceProducts(item.getChoiceCode())) {
            if (item.getProductCode().equals(pick)) {
                chosenProduct = item;
                break;
            }
        }

        // A pick that matches none of the choice products leaves the cart item unchanged.
        if (chosenProduct == null) {
            return;
        }

        // Update the item's product code and clear customizations
        item.setProductCode(chosenProduct.getProductCode());
        // Customizations belonged to the previous product, so they are replaced with an empty set.
        item.setCustomizations(new ShoppingCartItemCustomizations());

        // Evaluated after the product code changes but before components and choices are rebuilt,
        // so it reflects the previous product's components and choices.
        boolean hadCustomizations = CartOrderManager.getInstance().hasComponentsOrChoices(item);

        // Populate the item collection properties
        item.setComponents(CartOrderManager.getInstance().buildComponentItems(chosenProduct.getComponentInfos()));
        item.setChoiceSelections(CartOrderManager.getInstance().buildChoiceItems(chosenProduct.getChoiceInfos()));

        boolean hasCustomizations = CartOrderManager.getInstance().hasComponentsOrChoices(item);

       // When neither the old nor the new product has components or choices, the number of rows
       // can't change, so a rebind is enough; otherwise the page list is rebuilt.
       if (!hadCustomizations && !hasCustomizations) {
           onReady(); //update product
       } else {
            // Need to repopulate the page list.
            getActivity().populateItems();
        }
    }
    /**
     * @param displayDivider set if has a divider above or not
     */
    public void setDisplayDivider(boolean displayDivider) {
        this.showDivider = displayDivider;
    }

    public void setParentProductName(String parentProductName) {
        this.parentProductName = parentProductName;
    }

    /**
     * @param i the list position
     */
    public void setPosition(int i) {
        // Read by the click handlers when building intents, so it must follow the row's current
        // place in the list.
        this.position = i;
    }

}
