package app.cart.summary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import address.format.OrderMenuController;
import app.config.AppData;
import app.config.ProductCatalog;
import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;
import customization.ui.ProductCustomizations;
import res.StringIds;
import sg.com.brabera.mcdonalds.activity.grilling.CustomizeProductActivity;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;

/**
 * A component (or the product itself) of the order line: its name, the summary of its
 * customizations and, for a grillable product, the button that customizes it (request 1).
 */
@SuppressLint("ViewConstructor")
public class CartItemRow extends ItemView {

    private final ShoppingCartItem item;
    private final int position;
    private boolean showDivider;
    private boolean containsChoicesOnly;
    private boolean hideDividerFromComponent;

    public CartItemRow(ItemListActivity activity, ShoppingCartItem item, int position, int setIndex, int level) {
        super(activity);
        this.item = item;
        this.position = position;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(16, 8, 16, 8);
        final Product product = ProductCatalog.getInstance().getProduct(item.getProductCode());
        TextView name = new TextView(getActivity());
        name.setText(product.getCartName());
        content.addView(name);
        String summary = OrderMenuController.getInstance().getCustomizationSummary(item);
        if (summary.length() > 0) {
            TextView summaryText = new TextView(getActivity());
            summaryText.setText(summary);
            content.addView(summaryText);
        }
        if (Boolean.TRUE.equals(product.getGrillable()) && AppData.getBoolean(MarketUtils.ConfigKey.grilling_enabled)) {
            Button customize = new Button(getActivity());
            customize.setText(StringIds.customize);
            customize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Integer> extras = new HashMap<String, Integer>();
                    HashMap<String, Integer> ingredients = new HashMap<String, Integer>();
                    if (item.getCustomizations() != null) {
                        if (item.getCustomizations().getExtras() != null) {
                            for (ShoppingCartItemCustomization customization : item.getCustomizations().getExtras()) {
                                extras.put(customization.getCustomizationCode(), customization.getQuantity());
                            }
                        }
                        if (item.getCustomizations().getIngredients() != null) {
                            for (ShoppingCartItemCustomization customization : item.getCustomizations().getIngredients()) {
                                ingredients.put(customization.getCustomizationCode(), customization.getQuantity());
                            }
                        }
                    }
                    Intent intent = new Intent(getActivity(), CustomizeProductActivity.class);
                    intent.putExtra(CustomizeProductActivity.EXTRA_CUSTOMIZATIONS,
                            new ProductCustomizations(item.getProductCode(), extras, ingredients));
                    intent.putExtra(MarketUtils.ParamKey.POSITION_IN_LIST.name(), position);
                    getActivity().startActivityForResult(intent, 1);
                }
            });
            content.addView(customize);
        }
        if (showDivider && !hideDividerFromComponent) {
            View divider = new View(getActivity());
            divider.setMinimumHeight(1);
            divider.setBackgroundColor(0xFFDDDDDD);
            content.addView(divider);
        }
        return content;
    }

    public ShoppingCartItem getItem() {
        return item;
    }

    public void setDisplayDivider(boolean displayDivider) {
        this.showDivider = displayDivider;
    }

    /**
     * The row stands for a product whose only parts are its choices.
     */
    public void setContainsChoicesOnly(boolean containsChoicesOnly) {
        this.containsChoicesOnly = containsChoicesOnly;
    }

    public boolean getContainsChoicesOnly() {
        return containsChoicesOnly;
    }

    public void setHideDividerFromComponent(boolean hideDividerFromComponent) {
        this.hideDividerFromComponent = hideDividerFromComponent;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
