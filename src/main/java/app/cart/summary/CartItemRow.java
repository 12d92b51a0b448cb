/*
 * Builds one row of the order summary for a cart item. It looks up the item's product in the
 * catalog, shows its name, its thumbnail and the customization summary from OrderMenuController,
 * and shifts the content right by the row's level. For a grillable product with grilling enabled,
 * a button starts CustomizeProductActivity with the item's current extras, ingredients and row
 * position. The owner must set the divider flags before the content is created, because
 * createContent reads them only once.
 */
package app.cart.summary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import address.format.OrderMenuController;
import app.config.AppData;
import app.config.ProductCatalog;
import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;
import customization.ui.ProductCustomizations;
import res.LayoutIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.grilling.CustomizeProductActivity;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MenuLoaderImageView;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;

/**
 * An item of the product being ordered (the product itself, or a component of a meal): its name,
 * thumbnail and customization summary, indented by its depth in the meal; a grillable product has
 * the button that customizes it (request 1, like ChoiceItem's).
 */
@SuppressLint("ViewConstructor")
public class CartItemRow extends ItemView {

    private final ShoppingCartItem item;
    private final int position;
    private final int level;
    /**
     * Read only in createContent; unless the setters are called before then, these flags stay
     * false.
     */
    private boolean showDivider;
    /**
     * In createContent, && binds tighter than ||: the divider shows when showDivider is set and
     * hideDividerFromComponent is not, or whenever containsChoicesOnly is set, whatever the other
     * two flags say.
     */
    private boolean containsChoicesOnly;
    private boolean hideDividerFromComponent;

    public CartItemRow(ItemListActivity activity, ShoppingCartItem item, int position, int setIndex, int level) {
        super(activity);
        this.item = item;
        this.position = position;
        this.level = level;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        View view = inflater.inflate(LayoutIds.row_cart_item, null);
        Product product = ProductCatalog.getInstance().getProduct(item.getProductCode());
        ((TextView) view.findViewById(ViewIds.product_name)).setText(product.getCartName());
        ((MenuLoaderImageView) view.findViewById(ViewIds.product_thumbnail)).setImageDrawable(
                new MenuLoaderImageView.ProductImage(product, MarketUtils.ImageSize.THUMB));
        TextView summary = (TextView) view.findViewById(ViewIds.choice_summary);
        String text = OrderMenuController.getInstance().getCustomizationSummary(item);
        summary.setText(text);
        // A blank summary hides the line entirely instead of leaving an empty gap.
        summary.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
        // Boolean.TRUE.equals treats a null grillable flag as false. Both the product flag and the
        // grilling_enabled setting must hold for the button to appear; otherwise it keeps the
        // layout's own visibility.
        if (Boolean.TRUE.equals(product.getGrillable()) && AppData.getBoolean(MarketUtils.ConfigKey.grilling_enabled)) {
            View customize = view.findViewById(ViewIds.customize_button);
            customize.setVisibility(View.VISIBLE);
            customize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCustomize();
                }
            });
        }
        View content = view.findViewById(ViewIds.cart_item_content);
        // Multiplies the layout's own left padding by level + 1: with 16 px in the layout, a
        // top-level item (level 0) keeps 16 px and a level-2 component gets 48 px. The padding is
        // read from the freshly inflated view, so repeated calls don't compound it.
        content.setPadding(content.getPaddingLeft() * (level + 1), content.getPaddingTop(),
                content.getPaddingRight(), content.getPaddingBottom());
        // A product made only of choices shows its choices below it; a single product has no rows
        // below it to divide from.
        view.findViewById(ViewIds.divider).setVisibility(
                showDivider && !hideDividerFromComponent || containsChoicesOnly ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Opens the customization of this item with its present quantities.
     */
    private void openCustomize() {
        // Null customizations, or null extras or ingredients lists, give empty maps. A code that
        // appears twice keeps the later quantity.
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
        // The row's position travels with request 1 so that the returned result can be tied back
        // to this item.
        intent.putExtra(MarketUtils.ParamKey.POSITION_IN_LIST.name(), position);
        getActivity().startActivityForResult(intent, 1);
    }

    public ShoppingCartItem getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    public void setDisplayDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setContainsChoicesOnly(boolean containsChoicesOnly) {
        this.containsChoicesOnly = containsChoicesOnly;
    }

    public void setHideDividerFromComponent(boolean hideDividerFromComponent) {
        this.hideDividerFromComponent = hideDividerFromComponent;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
