/*
 * Backs an expandable list in which each group is one product and each child row is one of that
 * product's customizations, with plus and minus buttons that edit quantities. The adapter leaves
 * the caller's list untouched and works on a copy made by copyGroups. Child rows, the click
 * listeners and the add-on quota check read and write that copy, while group rows and child counts
 * read the original list. Quantity maps store only values that differ from a customization's
 * default quantity, so an absent key means the default. Reset replaces the copy with a fresh one,
 * and confirm checks each product's add-on limit before returning the copy to the calling activity
 * as its result.
 */
package customization.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import address.format.OrderMenuController;

import app.config.AppData;
import app.config.ProductCatalog;

import res.ColorIds;
import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.Customization;
import sg.com.brabera.wos.rests.v2.data.business.CustomizationInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomizationsInfo;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Expects the context to be an Activity, since the confirm handler casts it to read the launching
 * intent and to set the result.
 */
public class CustomizationAdapter extends BaseExpandableListAdapter {

    private final int MODE_NONE = 0;
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;

    /**
     * Created from the context in the constructor and used to inflate both row layouts with no
     * parent.
     */
    private LayoutInflater inflater;

    /**
     * Working copies edited by the buttons; each item's maps are separate from those of the
     * matching item in groups, and the reset handler replaces the whole list.
     */
    private ArrayList<ProductCustomizations> editableGroups;
    /**
     * The caller's list, held by reference and not modified here; it is the source for group rows,
     * child counts and every reset.
     */
    private ArrayList<ProductCustomizations> groups;

    /**
     * Set on every increment or decrement click, even one that ends up changing nothing, and
     * cleared only by reset.
     */
    boolean userChanged;
    private Context context;
    /**
     * Recorded by the increment handler and by a refused confirm; on confirm it becomes the child
     * row at which the running add-on total first went over the limit.
     */
    private int focusGroup = 0;
    private int focusChild = 0;
    /**
     * Becomes true once any group row with at least one child has been bound, and nothing in this
     * class sets it back; the last group row swaps its buttons for the empty text only while it is
     * still false.
     */
    private Boolean hasExpandableChildren = false;

    /**
     * Constructor
     */
    public CustomizationAdapter(Context context, ArrayList<ProductCustomizations> groups) {
        // Kept by reference so that a reset can copy the unedited values again.
        this.groups = groups;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        // Create editable copies of the groups
        editableGroups = copyGroups(groups);
    }

    /**
     * Returns the number of quantity remaining for the product's add on. If the add on is exceeded, the first element 
     * of the given array (if any) is set to the child index of the item that goes over. 
     * 
     * @return A positive number if the add on is not reached, a negative number if the add on has been exceeded
     *         or the product has no add on limit.
     */
    private int remainingAddOnQuota(int editableGroupIdx, int[] resultCheckArr) {
        // Get group
        ProductCustomizations productCustomizations = editableGroups.get(editableGroupIdx);

        // An unknown product code falls through to the final return of -1.
        String productCode = productCustomizations.getProductCode();
        Product product = ProductCatalog.getInstance().getProduct(productCode);
        if (product != null) {
            Integer addOn = product.getMaxAddOn();
            // A null or -1 maximum counts as no limit and also returns -1, the same as the
            // exceeded case, so every caller checks for a limit itself before reading the result.
            if (addOn != null && addOn != -1) {
                HashMap<String, Integer> quantities = productCustomizations.getQuantities();

                // Sums the effective quantity of each countable extra in list order; ingredients
                // and non-countable extras do not count. Example: limit 3, extra A countable with
                // default 1 and no stored entry, extra B countable with stored 3: the total is 1
                // after A and 4 after B, so B at index 1 is reported.
                int total = 0;
                for (int i = 0; i < product.getCustomizationsInfo().getExtras().size(); i++) {
                    CustomizationInfo customization = product.getCustomizationsInfo().getExtras().get(i);

                    // getCountable is called directly on the catalogue lookup, so each extra's
                    // code is expected to be found in the catalogue.
                    if (ProductCatalog.getInstance().getCustomization(customization.getCustomizationCode()).getCountable()) {
                        // Starts from the default and takes the stored value instead if the map
                        // holds this code, because a missing key means the default quantity.
                        Integer quantity = customization.getDefaultQuantity();
                        for (Map.Entry<String, Integer> customizationEntry : quantities.entrySet()) {
                            if (customizationEntry.getKey().equals(customization.getCustomizationCode())) {
                                quantity = customizationEntry.getValue();
                                break;
                            }
                        }

                        // A null default with no stored entry adds nothing to the total.
                        if (quantity != null) {
                            total += quantity;
                        }

                        // total has exceeded the add on
                        if (total > addOn) {
                            // The index is written only when an array is passed; the increment
                            // handler and the group row pass null because they need only the sign
                            // of the result.
                            if (resultCheckArr != null) {
                                resultCheckArr[0] = i;
                                // Turns the extras index into a child row position: with included
                                // items on, rows list ingredients before extras, so with 2
                                // ingredients the extra at index 1 becomes row 3, matching the
                                // mapping in getChildView.
                                if (AppData.getBooleanOrDefault(MarketUtils.ConfigKey.grill_included_enabled, true)) {
                                    resultCheckArr[0] += product.getCustomizationsInfo().getIngredients().size();
                                }
                            }
                            // Returns as soon as the running total passes the limit, so the
                            // reported index is the first extra at which it went over and later
                            // extras are not summed.
                            return -1;
                        }
                    }
                }

                // Did not exceed the add on
                return addOn - total;
            }
        }
        // Shared result for an unknown product and for a product without a limit; a quota used up
        // exactly is returned above as 0, which callers treat as not exceeded.
        return -1;
    }

    /**
     * Returns a copy of the list of provided customizations
     */
    private ArrayList<ProductCustomizations> copyGroups(ArrayList<ProductCustomizations> groups) {
        // Builds a new list of new ProductCustomizations objects with cloned maps. HashMap.clone
        // is shallow, which suffices because keys are Strings and values Integers, both immutable,
        // so edits to a copy never reach the original entries.
        ArrayList<ProductCustomizations> result = new ArrayList<ProductCustomizations>();
        for (ProductCustomizations c : groups) {
            @SuppressWarnings("unchecked")
            HashMap<String, Integer> quantitiesClone = (HashMap<String, Integer>) c.getQuantities().clone();
            @SuppressWarnings("unchecked")
            HashMap<String, Integer> ingredientQuantitiesClone = (HashMap<String, Integer>) c.getIngredientQuantities().clone();
            // The product code string is shared with the original; only the two maps are new.
            result.add(new ProductCustomizations(c.getProductCode(), quantitiesClone, ingredientQuantitiesClone));
        }
        return result;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is not exposed as an object; each row builds its content from the product
        // catalogue in getChildView.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group, which is enough because hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View item;
        // Reuses a recycled row when the list offers one; the holder stored in its tag then spares
        // the view lookups.
        if (convertView != null) {
            item = convertView;
        } else {
            item = inflater.inflate(LayoutIds.customization_child_item, null);
        }

        ChildViewHolder itemHolder = (ChildViewHolder) item.getTag();
        if (itemHolder == null) {
            itemHolder = new ChildViewHolder();
            itemHolder.nameText = (TextView) item.findViewById(ViewIds.customization_name);
            itemHolder.priceText = (TextView) item.findViewById(ViewIds.customization_price);
            itemHolder.headerRow = (LinearLayout) item.findViewById(ViewIds.customization_header);
            itemHolder.controlsRow = (LinearLayout) item.findViewById(ViewIds.customization_controls);

            itemHolder.separatorTop = (View) item.findViewById(ViewIds.child_separator_top);
            itemHolder.separatorBottom = (View) item.findViewById(ViewIds.child_separator_bottom);

            itemHolder.confirmButton = (Button) item.findViewById(ViewIds.child_confirm_button);
            itemHolder.resetButton = (Button) item.findViewById(ViewIds.child_reset_button);

            itemHolder.quantityText = (TextView) item.findViewById(ViewIds.quantity_text);
            itemHolder.decrementButton = (ImageButton) item.findViewById(ViewIds.decrement_button);
            itemHolder.incrementButton = (ImageButton) item.findViewById(ViewIds.increment_button);
            
            itemHolder.footer = item.findViewById(ViewIds.child_footer);

            // Grab populate option items quantity flag.
            itemHolder.optionItemsEnabled = AppData.getSetting(MarketUtils.ConfigKey.m4d_option_items_enabled);
            // The option-items setting and the market id are read once per inflated row and cached
            // in the holder, so a recycled row keeps the values read on its first bind.
            itemHolder.marketId = AppData.getInteger(MarketUtils.ConfigKey.market_id);

            item.setTag(itemHolder);
        }

        // Hide the header row
        itemHolder.headerRow.setVisibility(View.GONE);
        itemHolder.quantityText.setTextColor(context.getResources().getColor(ColorIds.quantity_text_color));

        // Get data
        ProductCustomizations productCustomizations = editableGroups.get(groupPosition);
        // Rows are bound from the editable copy, so they show button edits before confirm.
        Product product = ProductCatalog.getInstance().getProduct(productCustomizations.getProductCode());
        CustomizationsInfo info = product.getCustomizationsInfo();

        final CustomizationInfo customizationInfo;
        final HashMap<String, Integer> quantities;
        // Maps a flat child position onto one of the two lists and picks the matching map: extras
        // use the quantities map, ingredients the ingredient map. With both settings on,
        // ingredients come first; with 2 ingredients and 3 extras, position 1 is ingredient 1 and
        // position 3 is extra 1. This order must agree with getChildrenCount and the offset in
        // remainingAddOnQuota.
        if (!AppData.getBooleanOrDefault(MarketUtils.ConfigKey.grill_included_enabled, true)) {
            customizationInfo = info.getExtras().get(childPosition);
            quantities = productCustomizations.getQuantities();
        } else if (!AppData.getBooleanOrDefault(MarketUtils.ConfigKey.grill_addon_enabled, true)) {
            customizationInfo = info.getIngredients().get(childPosition);
            quantities = productCustomizations.getIngredientQuantities();
        } else if (childPosition >= info.getIngredients().size()) {
            customizationInfo = info.getExtras().get(childPosition - info.getIngredients().size());
            quantities = productCustomizations.getQuantities();
        } else {
            customizationInfo = info.getIngredients().get(childPosition);
            quantities = productCustomizations.getIngredientQuantities();
        }

        // The catalogue entry supplies the display name and the countable flag used by the
        // defaults below.
        Customization customization = ProductCatalog.getInstance().getCustomization(customizationInfo.getCustomizationCode());

        // Basic initial setup
        itemHolder.nameText.setText(customization.getName());

        // A missing key means the row is at its default; the branches below resolve that default
        // the same way the decrement and increment handlers do, so the shown value matches the
        // value they start from.
        Integer quantity = quantities.get(customizationInfo.getCustomizationCode());
        if (quantity == null) {
            // Check if optionItemsEnabled flag is set and not null/empty.
            if (itemHolder.optionItemsEnabled != null && !"".equals(itemHolder.optionItemsEnabled)) {
                // Non-countable items default to a quantity of 1 when option items are enabled.
                if (itemHolder.optionItemsEnabled.equals("true")) {
                    if (customization.getCountable()) {
                        quantity = customizationInfo.getDefaultQuantity();
                    } else {
                        quantity = 1;
                    }
                } else {
                    quantity = customizationInfo.getDefaultQuantity();
                }
            } else {
                quantity = customizationInfo.getDefaultQuantity();
            }
        }

        // Show the extra charge only when grilling prices are enabled
        if (AppData.getBooleanOrDefault(MarketUtils.ConfigKey.grilling_price_enabled, false)) {
            itemHolder.priceText.setVisibility(View.VISIBLE);
            int chargeThreshold = customizationInfo.getChargeThreshold();
            int defaultQuantity = customizationInfo.getDefaultQuantity();
            double additionalPrice = 0.0;
            // Charges only for units above the charge threshold: unit price 0.50, threshold 1 and
            // quantity 3 gives 0.50 × 2 = 1.00. At or below the threshold the charge is 0, except
            // in the Bahrain branch, which charges non-countable items for units above their
            // default.
            if (quantity > chargeThreshold) {
                additionalPrice = customizationInfo.getUnitPrice().doubleValue() * (quantity - chargeThreshold);
            } else if (((itemHolder.marketId == MarketUtils.CountryDialingCode.BAHRAIN.getCode()) && !customization.getCountable()) && quantity > defaultQuantity) {
                // For Bahrain
                additionalPrice = customizationInfo.getUnitPrice().doubleValue() * (quantity - defaultQuantity);
            }
            // A zero charge is still shown, as the plus sign followed by the formatted zero.
            String priceString = "+ " + FormatUtils.formatPrice(additionalPrice);
            itemHolder.priceText.setText(priceString);
        } else {
            itemHolder.priceText.setVisibility(View.GONE);
        }

        // Check if we need to draw dividers at the bottom of the list
        if (groupPosition == groups.size() - 1 && childPosition == getChildrenCount(groupPosition) - 1) {
            // Both separators are set on every bind, visible or gone, so a recycled row never
            // carries them into the middle of the list.
            itemHolder.separatorTop.setVisibility(View.VISIBLE);
            itemHolder.separatorBottom.setVisibility(View.VISIBLE);
        } else {
            itemHolder.separatorTop.setVisibility(View.GONE);
            itemHolder.separatorBottom.setVisibility(View.GONE);
        }

        // Wire up confirm and reset buttons
        itemHolder.confirmButton.setOnClickListener(doneClickListener);
        // Each child row carries its own confirm and reset buttons, wired to the same handlers as
        // the group rows.
        itemHolder.resetButton.setOnClickListener(resetClickListener);

        // The displayed quantity text comes from the order menu controller for this product and
        // customization, not from the number alone.
        String quantityString = OrderMenuController.getInstance().getQuantityText(productCustomizations.getProductCode(),
                customizationInfo.getCustomizationCode(), quantity);

        // Egypt shows a dedicated label for a quantity of two on items without a default quantity
        if(itemHolder.marketId == MarketUtils.CountryDialingCode.EGYPT.getCode() && customizationInfo.getDefaultQuantity() == 0 && quantity == 2 && customizationInfo.getMaxQuantity() > 2) {
            // Example: default 0, quantity 2 and maximum 3 shows the two-quantity label; with
            // maximum 2 the controller's text is kept.
            quantityString = StringUtils.getString(StringIds.quantity_two_label);
        }

        itemHolder.quantityText.setText(quantityString);

        // Wire up the increment/decrement buttons
        itemHolder.decrementButton.setOnClickListener(decrementListener);
        // Each button keeps one tag object for the life of its view and the tag's fields are
        // overwritten on every bind, so after recycling a click acts on the row currently shown.
        CustomizationTag decTag = (CustomizationTag) itemHolder.decrementButton.getTag();
        if (decTag == null) {
            decTag = new CustomizationTag();
            itemHolder.decrementButton.setTag(decTag);
        }
        // The tag holds the map inside the editable copy itself, so the click handlers edit that
        // copy in place; after a reset replaces the copy, the next bind points the tags at the new
        // maps.
        decTag.quantities = quantities;
        decTag.customizationInfo = customizationInfo;
        decTag.groupIndex = groupPosition;
        decTag.childIndex = childPosition;
        decTag.productCode = productCustomizations.getProductCode();

        itemHolder.incrementButton.setOnClickListener(incrementListener);
        CustomizationTag incTag = (CustomizationTag) itemHolder.incrementButton.getTag();
        if (incTag == null) {
            incTag = new CustomizationTag();
            itemHolder.incrementButton.setTag(incTag);
        }
        incTag.quantities = quantities;
        incTag.customizationInfo = customizationInfo;
        incTag.groupIndex = groupPosition;
        incTag.childIndex = childPosition;
        incTag.productCode = productCustomizations.getProductCode();
        
        itemHolder.footer.setVisibility(View.VISIBLE);

        return item;
    }
    /**
     * Discards all edits: replaces the working copy with a fresh copy of the original list and
     * rebinds, which also repoints every button tag at the new maps.
     */
    View.OnClickListener resetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Discard the edits by copying the original groups again
            editableGroups = copyGroups(groups);

            // Revert the userChanged flag to false
            userChanged = false;

            // Refresh the view
            notifyDataSetChanged();
        }
    };

    /**
     * When the max-add-on check is enabled, the first product over its limit stops the confirm,
     * records which row went over and invalidates the list so group rows redraw with the warning.
     * Otherwise the editable copy goes into the result intent and the activity finishes.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (AppData.getBoolean(MarketUtils.ConfigKey.max_can_add_quantity_enabled)) {
                for (int i = 0; i < editableGroups.size(); i++) {
                    ProductCustomizations productCustomizations = editableGroups.get(i);
                    Product product = ProductCatalog.getInstance().getProduct(productCustomizations.getProductCode());
                    if (product != null) {
                        if (product.getMaxAddOn() != null && product.getMaxAddOn() != -1) {
                            // A one-slot array that receives the child row that went over; it is
                            // filled whenever the quota method returns negative for a product with
                            // a limit.
                            int[] isOverIdxArr = new int[1];
                            if (remainingAddOnQuota(i, isOverIdxArr) < 0) {
                                if (isOverIdxArr[0] != -1) {
                                    focusChild = isOverIdxArr[0];
                                }
                                focusGroup = i;
                                notifyDataSetInvalidated();
                                return;
                            }
                        }
                    }
                }
            }

            // Reached only when every product is within its limit or the check is disabled.
            Intent intent = new Intent();
            // The ArrayList and its ProductCustomizations items are Serializable, which lets the
            // whole list travel as an intent extra.
            intent.putExtra("customizations_list", editableGroups);
            // Echoes the item index from the intent that started the activity, defaulting to 0, so
            // the caller can tell which item these customizations belong to.
            intent.putExtra("ITEM_INDEX", ((Activity) context).getIntent().getIntExtra("ITEM_INDEX", 0));
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }
    };

    /**
     * Lowers one customization by one unit, never below its minimum. Example: default 1, min 0,
     * stored 2: the result is 1, equal to the default, so the entry is removed; the next press
     * stores 0; a third gives -1, below the minimum, and nothing changes.
     */
    View.OnClickListener decrementListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            userChanged = true;
            CustomizationTag tag = (CustomizationTag) v.getTag();
            HashMap<String, Integer> quantities = tag.quantities;
            CustomizationInfo customizationInfo = tag.customizationInfo;

            Customization customization = ProductCatalog.getInstance().getCustomization(customizationInfo.getCustomizationCode());
            // The current value is the stored entry or, if absent, the same default that the row
            // displays.
            Integer quantity = quantities.get(customizationInfo.getCustomizationCode());
            int quantityInt = 1;

            if (quantity == null) {
                // If quantity isn't set and option items isn't enabled, set quantity to default.
                String optionItemsEnabled = AppData.getSetting(MarketUtils.ConfigKey.m4d_option_items_enabled);
                if (optionItemsEnabled != null && !"".equals(optionItemsEnabled)) {
                    // Set quantity to 1 if option items is true and the item is not countable.
                    if (optionItemsEnabled.equals("true")) {
                        if (customization.getCountable()) {
                            quantityInt = customizationInfo.getDefaultQuantity();
                        } else {
                            quantityInt = 1;
                        }
                    } else {
                        quantityInt = customizationInfo.getDefaultQuantity();
                    }
                } else {
                    quantityInt = customizationInfo.getDefaultQuantity();
                }
            } else {
                quantityInt = quantity;
            }
            quantityInt -= 1;

            int minQuantity = customizationInfo.getMinQuantity();
            if (quantityInt >= minQuantity) {
                // A value back at its default drops its key, so the map only ever holds real
                // changes.
                if (quantityInt == customizationInfo.getDefaultQuantity()) {
                    quantities.remove(customizationInfo.getCustomizationCode());
                } else {
                    quantities.put(customizationInfo.getCustomizationCode(), quantityInt);
                }

                // Redraws only when the value changed; a refused press leaves the list as it was.
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Raises one customization by one unit, up to its maximum. With option items set to true, a
     * non-countable item is capped at 1 whether or not it has a stored value. Example: default 1,
     * max 3, no entry: 1 + 1 = 2 is stored, then 3; a further press gives 4, over the maximum, and
     * nothing changes.
     */
    View.OnClickListener incrementListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            userChanged = true;
            CustomizationTag tag = (CustomizationTag) v.getTag();
            // Records the pressed row before any checks run.
            focusGroup = tag.groupIndex;
            focusChild = tag.childIndex;
            Product product = ProductCatalog.getInstance().getProduct(tag.productCode);
            // If the product is already over its add-on limit the list is invalidated so the group
            // warning redraws, but the increment below still runs and is bounded only by the
            // customization's own maximum.
            if (AppData.getBoolean(MarketUtils.ConfigKey.max_can_add_quantity_enabled)) {
                if (product != null) {
                    if (product.getMaxAddOn() != null && product.getMaxAddOn() != -1) {
                        if (remainingAddOnQuota(tag.groupIndex, null) < 0) {
                            notifyDataSetInvalidated();
                        }
                    }
                }
            }

            HashMap<String, Integer> quantities = tag.quantities;
            CustomizationInfo customizationInfo = tag.customizationInfo;

            Customization customization = ProductCatalog.getInstance().getCustomization(customizationInfo.getCustomizationCode());
            Integer quantity = quantities.get(customizationInfo.getCustomizationCode());

            int quantityInt = 1;
            // Both start at 1 and are replaced by one of the branches below, which mirror the
            // defaults used in getChildView and in the decrement handler.
            int maxQuantity = 1;

            // Work out the current quantity and the allowed maximum.
            String optionItemsEnabled = AppData.getSetting(MarketUtils.ConfigKey.m4d_option_items_enabled);
            if (quantity != null) {
                quantityInt = quantity;
                // Non-countable items are capped at 1 when option items are enabled.
                if (optionItemsEnabled != null && !"".equals(optionItemsEnabled)) {
                    if (optionItemsEnabled.equals("true")) {
                        if (customization.getCountable()) {
                            maxQuantity = customizationInfo.getMaxQuantity();
                        } else {
                            maxQuantity = 1;
                        }
                    } else {
                        maxQuantity = customizationInfo.getMaxQuantity();
                    }
                } else {
                    maxQuantity = customizationInfo.getMaxQuantity();
                }
            } else {
                if (optionItemsEnabled != null && !"".equals(optionItemsEnabled)) {
                    if (optionItemsEnabled.equals("true")) {
                        if (customization.getCountable()) {
                            quantityInt = customizationInfo.getDefaultQuantity();
                            maxQuantity = customizationInfo.getMaxQuantity();
                        } else {
                            quantityInt = 1;
                            maxQuantity = 1;
                        }
                    } else {
                        quantityInt = customizationInfo.getDefaultQuantity();
                        maxQuantity = customizationInfo.getMaxQuantity();
                    }
                } else {
                    quantityInt = customizationInfo.getDefaultQuantity();
                    maxQuantity = customizationInfo.getMaxQuantity();
                }
            }

            quantityInt += 1;

            if (quantityInt <= maxQuantity) {
                // A step that lands on the default removes the key instead of storing it, for
                // example a default of 2 reached from 1.
                if (quantityInt == customizationInfo.getDefaultQuantity()) {
                    quantities.remove(customizationInfo.getCustomizationCode());
                } else {
                    quantities.put(customizationInfo.getCustomizationCode(), quantityInt);
                }

                notifyDataSetChanged();
            }
        }
    };

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts from the original list; the editable copy has the same product code at each
        // index, so both agree on row counts. A null extras or ingredients list counts as 0 here.
        ProductCustomizations productCustomizations = groups.get(groupPosition);
        Product product = ProductCatalog.getInstance().getProduct(productCustomizations.getProductCode());
        CustomizationsInfo info = product.getCustomizationsInfo();

        int ingredientsCount = 0;
        int extrasCount = 0;

        if (info.getExtras() != null) {
            extrasCount = info.getExtras().size();
        }

        if (info.getIngredients() != null) {
            ingredientsCount = info.getIngredients().size();
        }

        // Follows the same two settings as getChildView: only extras, only ingredients, or both.
        // Example: 2 ingredients and 3 extras give 3, 2 or 5 rows.
        if (!AppData.getBooleanOrDefault(MarketUtils.ConfigKey.grill_included_enabled, true)) {
            return extrasCount;
        }

        if (!AppData.getBooleanOrDefault(MarketUtils.ConfigKey.grill_addon_enabled, true)) {
            return ingredientsCount;
        }

        DebugLogger.debug(getClass(), "[DEBUG] getChildrenCount ProductCustomizations info.getExtras()= " + info.getExtras()
                + "info.getIngredients()= "
                + info.getIngredients());

        return extrasCount + ingredientsCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the original item, not the edited copy.
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(LayoutIds.customization_group_item, null);
        } else {
            view = convertView;
        }

        // Same holder pattern as the child rows: the views are looked up once per inflated view
        // and kept in its tag.
        GroupViewHolder groupHolder = (GroupViewHolder) view.getTag();
        if (groupHolder == null) {
            groupHolder = new GroupViewHolder();
            groupHolder.topDivider = view.findViewById(ViewIds.group_top_divider);
            
            groupHolder.productName = (TextView) view.findViewById(ViewIds.product_name);
            
            groupHolder.maxAddOnText = (TextView) view.findViewById(ViewIds.max_add_on_text);
            groupHolder.quotaWarningText = (TextView) view.findViewById(ViewIds.quota_warning_text);
            
            groupHolder.expandIcon = (ImageView) view.findViewById(ViewIds.expand_icon);
            
            groupHolder.footerTop = view.findViewById(ViewIds.group_footer_top);
            groupHolder.footerBottom = view.findViewById(ViewIds.group_footer_bottom);
            groupHolder.addButton = (Button) view.findViewById(ViewIds.group_confirm_button);
            groupHolder.removeButton = (Button) view.findViewById(ViewIds.group_reset_button);
            groupHolder.emptyText = (TextView) view.findViewById(ViewIds.empty_text);
            groupHolder.bottomDivider = view.findViewById(ViewIds.group_bottom_divider);
            
            view.setTag(groupHolder);
        }

        // Group rows read the original list, while the quota check below reads the editable copy
        // at the same index.
        ProductCustomizations productCustomizations = groups.get(groupPosition);
        Product product = ProductCatalog.getInstance().getProduct(productCustomizations.getProductCode());

        DebugLogger.debug(getClass(), "[DEBUG] getGroupView ProductCustomizations = "
                + productCustomizations.getProductCode());

        // Draw group
        if (groupPosition == 0) {
            // Only the first group shows the top divider
            groupHolder.topDivider.setVisibility(View.VISIBLE);
        } else {
            groupHolder.topDivider.setVisibility(View.GONE);
        }

        groupHolder.productName.setText(product.getCartName());

        // The limit text and the warning are updated only while the max-add-on feature is on; for
        // a product with a limit, the warning shows while the edited quantities are over it.
        if (AppData.getBoolean(MarketUtils.ConfigKey.max_can_add_quantity_enabled)) {
            Integer maxAddOn = product.getMaxAddOn();
            if (maxAddOn != null && maxAddOn != -1) {
                groupHolder.maxAddOnText.setText(context.getResources().getString(StringIds.max_add_on_format, maxAddOn));

                // If group at first position then add top margin.
                if (groupPosition == 0) {
                    // Only the first group gets the extra top margin from the dimension resource.
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) groupHolder.maxAddOnText.getLayoutParams();
                    marginParams.topMargin = (int) context.getResources().getDimension(DimenIds.max_add_on_top_margin);
                    groupHolder.maxAddOnText.setLayoutParams(marginParams);
                }

                groupHolder.maxAddOnText.setVisibility(View.VISIBLE);

                // Check if more than max allowed.
                if (remainingAddOnQuota(groupPosition, null) < 0) {
                    // Shown when remainingAddOnQuota returns negative, which for a product with a
                    // limit means its countable extras passed that limit.
                    groupHolder.quotaWarningText.setText(context.getResources().getText(StringIds.max_add_on_exceeded));
                    groupHolder.quotaWarningText.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.quotaWarningText.setVisibility(View.GONE);
                }
            } else { // hide maxAddOnText and quotaWarningText if there is no addon specified from customization
                groupHolder.maxAddOnText.setVisibility(View.GONE);
                groupHolder.quotaWarningText.setVisibility(View.GONE);
            }
        }

        // Disable expand if there are no children
        if (getChildrenCount(groupPosition) == 0 || getChildrenCount(groupPosition) == 0) {
            // INVISIBLE rather than GONE, so the icon keeps its space in the row layout.
            groupHolder.expandIcon.setVisibility(View.INVISIBLE);
            // Setting the local flag to false makes the footer check below treat a childless last
            // group as collapsed.
            isExpanded = false;
        } else {
            groupHolder.expandIcon.setVisibility(View.VISIBLE);
            groupHolder.expandIcon.setImageResource(isExpanded ? DrawableIds.ic_group_expanded : DrawableIds.ic_group_collapsed);
            hasExpandableChildren = true;

            product.getMenuName();
        }
        

        if (groupPosition == groups.size() - 1 && !isExpanded) {
            // Check if we need to draw dividers at the bottom of the list
            groupHolder.footerTop.setVisibility(View.VISIBLE);
            // The footer closes the list under the last group only while it is collapsed; when
            // expanded, the last child row draws its own separators instead.
            groupHolder.footerBottom.setVisibility(View.VISIBLE);
        } else {
            groupHolder.footerTop.setVisibility(View.GONE);
            groupHolder.footerBottom.setVisibility(View.GONE);
        }

        // Wire up confirm and reset buttons
        groupHolder.addButton.setOnClickListener(doneClickListener);
        groupHolder.removeButton.setOnClickListener(resetClickListener);

        // Without any expandable group, the last group shows the empty text instead of the buttons
        if (groupPosition == getGroupCount() - 1 && !hasExpandableChildren) {
            // The last group shows the empty text in place of both buttons while no group bound so
            // far has had children.
            groupHolder.addButton.setVisibility(View.GONE);
            groupHolder.removeButton.setVisibility(View.GONE);
            groupHolder.emptyText.setVisibility(View.VISIBLE);
        }

        groupHolder.bottomDivider.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are list positions, which do not follow items across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; all interaction goes through the buttons inside them.
        return false;
    }

    /**
     * A tag for the increment/decrement buttons to tell them which customization they are referring to.
     * 
     */
    private static class CustomizationTag {
        /**
         * Refers to the live map in the editable copy, so the handlers change it directly.
         */
        public HashMap<String, Integer> quantities;
        public CustomizationInfo customizationInfo;
        public String productCode;
        /**
         * Read by the increment handler to record focus and to find the product's group for the
         * quota check.
         */
        public Integer groupIndex;
        public Integer childIndex;
    }

    /**
     * A view holder class to use when generating group views.
     * 
     */
    private static class GroupViewHolder {
        public View topDivider;
        public TextView productName;
        public TextView maxAddOnText;
        public TextView quotaWarningText;
        public ImageView expandIcon;
        public View footerTop;
        public View footerBottom;
        public View addButton;
        public View removeButton;
        public View emptyText;
        public View bottomDivider;
    }

    /**
     * A view holder class to use when generating child views.
     * 
     */
    private static class ChildViewHolder {
        public TextView nameText;
        public TextView priceText;
        public LinearLayout headerRow;
        public LinearLayout controlsRow;
        public View separatorTop;
        public View separatorBottom;
        public Button confirmButton;
        public Button resetButton;
        public TextView quantityText;
        public ImageButton decrementButton;
        public ImageButton incrementButton;
        public View footer;

        public String optionItemsEnabled;
        public int marketId;
    }
}
