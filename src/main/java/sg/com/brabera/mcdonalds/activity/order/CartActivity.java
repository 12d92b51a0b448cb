/*
 * Builds the cart screen as rows from the cart held by CartManager: `createItems` makes the rows,
 * and `populateItems` is called on create, on resume, after each handled result and after a
 * removal so the rows match the cart. Each cart line gives its own item row, then indented rows
 * for its components and choices at any depth, an optional customize-all button, and a quantity,
 * price and remove row. A total row and a checkout button close the list. Customizing units sends
 * `CustomizeItemSelectionActivity` one list of part customizations per unit; `applyUnits` turns
 * the result into per-unit lines, merging identical ones, and prices them again. `customizedLine`
 * carries the line index across that round trip and is kept in the saved instance state.
 */
package sg.com.brabera.mcdonalds.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import address.format.CartOrderManager;
import app.cart.summary.CartItemRow;
import app.cart.summary.ColouredButtonItem;
import app.cart.summary.TextLabelComponent;
import app.config.AppData;
import app.config.CartManager;
import app.config.ProductCatalog;
import app.navigation.ItemListActivity;
import customization.ui.ProductCustomizations;
import res.LayoutIds;
import res.StringIds;
import sg.com.brabera.mcdonalds.activity.grilling.CustomizeItemSelectionActivity;
import sg.com.brabera.mcdonalds.activity.grilling.CustomizeProductActivity;
import sg.com.brabera.mcdonalds.activity.orderConfirmation.OrderPaymentVerificationActivity;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.JsonHelper;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomizations;

/**
 * The cart: its lines (with their customizations, a meal's components and choices, quantity and
 * price, and a remove button), the total and the checkout.
 */
public class CartActivity extends ItemListActivity {

    /**
     * Must stay different from request code 1, which `onActivityResult` reads as the
     * customizations of a single part.
     */
    private static final int REQUEST_CUSTOMIZE_UNITS = 4;

    /**
     * Bundle key for `customizedLine`, so the index survives the activity being recreated while
     * the unit customization screen is open.
     */
    private static final String STATE_CUSTOMIZED_LINE = "customized_line";

    /**
     * The line whose units are being customized.
     */
    private int customizedLine;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.product_customize);
        if (getActionBar() != null) {
            getActionBar().setTitle(StringIds.my_order);
        }
        if (savedInstanceState != null) {
            // Falls back to the current value (0 on a fresh instance) when the key is absent.
            customizedLine = savedInstanceState.getInt(STATE_CUSTOMIZED_LINE, customizedLine);
        }
        populateItems();
    }

    @Override
    protected void onResumeContent() {
        // Rebuilding on each resume keeps the rows, prices and total in step with the cart's
        // current contents.
        populateItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CUSTOMIZED_LINE, customizedLine);
    }

    @Override
    protected List<ItemView> createItems() {
        List<ItemView> rows = new ArrayList<ItemView>();
        List<ShoppingCartItem> items = CartManager.getCart().getCartItems();
        // An empty cart shows only the empty label, with no total row and no checkout button.
        if (items.isEmpty()) {
            rows.add(new TextLabelComponent(this, StringIds.cart_empty));
            return rows;
        }
        for (int i = 0; i < items.size(); i++) {
            // The listener below needs a final copy of the loop index, because `i` itself changes.
            final int line = i;
            rows.add(new CartItemRow(this, items.get(i), i, 0, 0));
            // Meal parts start one level below the line's own row, which is level 0.
            addPartRows(rows, items.get(i), i, 1);
            // For example, a single grillable burger with quantity 1 gives parts = [item], so no
            // button is shown. A meal with quantity 1 whose burger component is grillable gives
            // parts = [burger], which is not the item itself, so the button appears. Any grillable
            // line with quantity 2 or more also gets the button.
            List<ShoppingCartItem> parts = grillableParts(items.get(i));
            // A meal's grillable parts, or each of several units, are customized one unit at a time.
            if (AppData.getBoolean(MarketUtils.ConfigKey.grilling_enabled) && !parts.isEmpty()
                    && (items.get(i).getQuantity() > 1 || parts.get(0) != items.get(i))) {
                rows.add(new ColouredButtonItem(this, StringIds.customize_all, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the captured line index, so the click acts on the line whose rows
                        // it sits under.
                        customizeUnits(line);
                    }
                }));
            }
            // The quantity and price row follows all of the line's nested part rows, closing that
            // line's group.
            rows.add(new LineRow(this, items.get(i)));
        }
        rows.add(new TotalRow(this));
        rows.add(new ColouredButtonItem(this, StringIds.cart_checkout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CartActivity.this, OrderPaymentVerificationActivity.class));
            }
        }));
        return rows;
    }

    /**
     * A meal's components and the choices made, each under its item, a level deeper.
     */
    private void addPartRows(List<ItemView> rows, ShoppingCartItem item, int line, int level) {
        // Components come before choices, the same order in which `addGrillableParts` walks them.
        // A null list simply adds nothing.
        List<ShoppingCartItem> parts = new ArrayList<ShoppingCartItem>();
        if (item.getComponents() != null) {
            parts.addAll(item.getComponents());
        }
        if (item.getChoiceSelections() != null) {
            parts.addAll(item.getChoiceSelections());
        }
        for (ShoppingCartItem part : parts) {
            // Every nested row carries the top-level cart line index, not the part's own position,
            // so any action from it addresses the whole line.
            rows.add(new CartItemRow(this, part, line, 0, level));
            addPartRows(rows, part, line, level + 1);
        }
    }

    /**
     * A line's customizations changed (request 1 of its CartItemRow) or its units were customized
     * (CustomizeItemSelectionActivity): the lines take them and are priced again.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CUSTOMIZE_UNITS && resultCode == RESULT_OK) {
            try {
                // `data` is read without a null check, so a `RESULT_OK` reply must carry
                // `customizations_list`. A failed JSON copy is logged, and the cart is left as it
                // was.
                applyUnits((ArrayList<ArrayList<ProductCustomizations>>) data.getSerializableExtra("customizations_list"));
            } catch (IOException e) {
                DebugLogger.error(getClass(), "Customized units", e);
            }
            // The rows are rebuilt even when applying the units failed.
            populateItems();
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ProductCustomizations changes = (ProductCustomizations) data.getSerializableExtra(CustomizeProductActivity.EXTRA_CUSTOMIZATIONS);
            // A missing position gives -1, which the range check below rejects.
            int position = data.getIntExtra(MarketUtils.ParamKey.POSITION_IN_LIST.name(), -1);
            List<ShoppingCartItem> items = CartManager.getCart().getCartItems();
            if (position >= 0 && position < items.size()) {
                ShoppingCartItem item = items.get(position);
                ShoppingCartItemCustomizations customizations = new ShoppingCartItemCustomizations();
                // The new extras and ingredients replace the part's whole previous customizations
                // rather than merging with them.
                customizations.setExtras(toList(changes.getQuantities()));
                customizations.setIngredients(toList(changes.getIngredientQuantities()));
                // The line's part that was customized: the line itself or a part of its meal.
                for (ShoppingCartItem part : grillableParts(item)) {
                    if (part.getProductCode().equals(changes.getProductCode())) {
                        part.setCustomizations(customizations);
                        break;
                    }
                }
                // The stored price is the line total, for example a unit price of 5.50 × quantity
                // 2 = 11.00.
                item.setComputedPrice(CartOrderManager.getInstance().getUnitPrice(item).multiply(BigDecimal.valueOf(item.getQuantity())));
                populateItems();
            }
        }
    }

    /**
     * The grillable parts of the item: itself, its components and its choices, depth first.
     */
    private static List<ShoppingCartItem> grillableParts(ShoppingCartItem item) {
        // The order is depth first with the item before its children, for example meal → burger →
        // drink choice. `customizeUnits` and `applyUnits` both rely on this order to pair parts
        // with customizations by index.
        List<ShoppingCartItem> parts = new ArrayList<ShoppingCartItem>();
        addGrillableParts(item, parts);
        return parts;
    }

    private static void addGrillableParts(ShoppingCartItem item, List<ShoppingCartItem> parts) {
        // A product code missing from the catalog makes that node non-grillable, but its
        // components and choices are still walked.
        Product product = ProductCatalog.getInstance().getProduct(item.getProductCode());
        if (product != null && Boolean.TRUE.equals(product.getGrillable())) {
            parts.add(item);
        }
        if (item.getComponents() != null) {
            for (ShoppingCartItem component : item.getComponents()) {
                addGrillableParts(component, parts);
            }
        }
        if (item.getChoiceSelections() != null) {
            for (ShoppingCartItem choice : item.getChoiceSelections()) {
                addGrillableParts(choice, parts);
            }
        }
    }

    /**
     * Opens CustomizeItemSelectionActivity with, for each unit of the line, the customizations of
     * its grillable parts.
     */
    private void customizeUnits(int line) {
        ShoppingCartItem item = CartManager.getCart().getCartItems().get(line);
        ArrayList<ArrayList<ProductCustomizations>> units = new ArrayList<ArrayList<ProductCustomizations>>();
        // Every unit starts from the same current customizations; quantity 3 gives three identical
        // lists.
        for (int u = 0; u < item.getQuantity(); u++) {
            ArrayList<ProductCustomizations> unit = new ArrayList<ProductCustomizations>();
            for (ShoppingCartItem part : grillableParts(item)) {
                // A part without customizations gets empty extra and ingredient maps.
                unit.add(new ProductCustomizations(part.getProductCode(), toMap(part.getCustomizations() == null ? null
                        : part.getCustomizations().getExtras()), toMap(part.getCustomizations() == null ? null
                        : part.getCustomizations().getIngredients())));
            }
            units.add(unit);
        }
        // Stored before starting the screen, because `applyUnits` reads it back when the result
        // arrives.
        customizedLine = line;
        Intent intent = new Intent(this, CustomizeItemSelectionActivity.class);
        intent.putExtra("NUM_ITEM", item.getQuantity());
        intent.putExtra("customizations_list", units);
        startActivityForResult(intent, REQUEST_CUSTOMIZE_UNITS);
    }

    /**
     * The line becomes one line per unit with its own customizations; units customized alike stay
     * together as one line.
     */
    private void applyUnits(ArrayList<ArrayList<ProductCustomizations>> units) throws IOException {
        List<ShoppingCartItem> items = CartManager.getCart().getCartItems();
        // `customizedLine` must still index the same line, so the cart must not change between
        // `customizeUnits` and the result.
        ShoppingCartItem line = items.get(customizedLine);
        List<ShoppingCartItem> lines = new ArrayList<ShoppingCartItem>();
        List<String> kinds = new ArrayList<String>();
        for (ArrayList<ProductCustomizations> unit : units) {
            // The JSON round trip gives each unit its own copy of the line and its parts, so
            // setting one unit's customizations does not touch another unit. An `IOException` from
            // it goes up to `onActivityResult`.
            ShoppingCartItem copy = JsonHelper.fromJson(JsonHelper.toJson(line), ShoppingCartItem.class);
            copy.setQuantity(1);
            // These parts come in the same depth-first order that `customizeUnits` used, so
            // `unit.get(k)` belongs to `parts.get(k)`. Each unit list must hold at least as many
            // entries as there are parts.
            List<ShoppingCartItem> parts = grillableParts(copy);
            for (int k = 0; k < parts.size(); k++) {
                ShoppingCartItemCustomizations customizations = new ShoppingCartItemCustomizations();
                customizations.setExtras(toList(unit.get(k).getQuantities()));
                customizations.setIngredients(toList(unit.get(k).getIngredientQuantities()));
                parts.get(k).setCustomizations(customizations);
            }
            // The whole copy's JSON text serves as its identity. For example, units A, B, A from a
            // quantity-3 line become line A with quantity 2 followed by line B with quantity 1.
            String kind = JsonHelper.toJson(copy);
            int same = kinds.indexOf(kind);
            if (same >= 0) {
                lines.get(same).setQuantity(lines.get(same).getQuantity() + 1);
            } else {
                kinds.add(kind);
                lines.add(copy);
            }
        }
        for (ShoppingCartItem item : lines) {
            // Each new line is priced as unit price × its merged quantity.
            item.setComputedPrice(CartOrderManager.getInstance().getUnitPrice(item).multiply(BigDecimal.valueOf(item.getQuantity())));
        }
        // The original line is swapped for the new lines at the same index, so the other lines
        // keep their order.
        items.remove(customizedLine);
        items.addAll(customizedLine, lines);
    }

    /**
     * A null list gives an empty map. If a customization code appears twice, the later quantity
     * wins.
     */
    private static HashMap<String, Integer> toMap(List<ShoppingCartItemCustomization> customizations) {
        HashMap<String, Integer> quantities = new HashMap<String, Integer>();
        if (customizations != null) {
            for (ShoppingCartItemCustomization customization : customizations) {
                quantities.put(customization.getCustomizationCode(), customization.getQuantity());
            }
        }
        return quantities;
    }

    /**
     * One customization per map key, in the map's iteration order. `quantities` must not be null.
     */
    private static List<ShoppingCartItemCustomization> toList(Map<String, Integer> quantities) {
        List<ShoppingCartItemCustomization> list = new ArrayList<ShoppingCartItemCustomization>();
        for (Map.Entry<String, Integer> entry : quantities.entrySet()) {
            ShoppingCartItemCustomization customization = new ShoppingCartItemCustomization();
            customization.setCustomizationCode(entry.getKey());
            customization.setQuantity(entry.getValue());
            list.add(customization);
        }
        return list;
    }

    /**
     * A line's quantity and price, and its remove button.
     */
    @SuppressLint("ViewConstructor")
    private static class LineRow extends ItemView {
        private final ShoppingCartItem item;

        LineRow(ItemListActivity activity, ShoppingCartItem item) {
            super(activity);
            this.item = item;
        }

        @Override
        public View createContent(LayoutInflater inflater) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setPadding(16, 0, 16, 8);
            TextView price = new TextView(getActivity());
            // Shows the quantity, then the line's total price (not the unit price) as stored in
            // `computedPrice`.
            price.setText(item.getQuantity() + " x  " + FormatUtils.formatPriceDecimal(item.getComputedPrice()));
            // Zero width with weight 1 lets the text take the remaining space and pushes the
            // remove button to the end of the row.
            price.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(price);
            Button remove = new Button(getActivity());
            remove.setText(StringIds.cart_remove);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartOrderManager.getInstance().removeFromCart(item);
                    // Rebuilds the list so the removed line's rows and the total update.
                    getActivity().populateItems();
                }
            });
            row.addView(remove);
            return row;
        }

        @Override
        public boolean isEnabled() {
            // This row only displays information; its button handles its own clicks.
            return false;
        }
    }

    @SuppressLint("ViewConstructor")
    private static class TotalRow extends ItemView {
        TotalRow(ItemListActivity activity) {
            super(activity);
        }

        @Override
        public View createContent(LayoutInflater inflater) {
            TextView total = new TextView(getActivity());
            total.setPadding(16, 8, 16, 8);
            // The total comes from `CartOrderManager`, not from summing the lines' computed prices
            // here.
            total.setText(getActivity().getString(StringIds.cart_total,
                    FormatUtils.formatPriceDecimal(CartOrderManager.getInstance().getCartTotal())));
            return total;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }
}
