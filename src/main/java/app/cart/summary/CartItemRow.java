package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import address.format.OrderMenuController;
import app.config.ProductCatalog;
import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;
import res.LayoutIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MenuLoaderImageView;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;

/**
 * An item of the product being ordered (the product itself, or a component of a meal): its name,
 * thumbnail and customization summary, indented by its depth in the meal.
 */
@SuppressLint("ViewConstructor")
public class CartItemRow extends ItemView {

    private final ShoppingCartItem item;
    private final int position;
    private final int level;
    private boolean showDivider;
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
        summary.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
        View content = view.findViewById(ViewIds.cart_item_content);
        content.setPadding(content.getPaddingLeft() * (level + 1), content.getPaddingTop(),
                content.getPaddingRight(), content.getPaddingBottom());
        // A product made only of choices shows its choices below it; a single product has no rows
        // below it to divide from.
        view.findViewById(ViewIds.divider).setVisibility(
                showDivider && !hideDividerFromComponent || containsChoicesOnly ? View.VISIBLE : View.GONE);
        return view;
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
