/*
 * Builds a header row for an item list. createContent inflates the row layout and fills in the
 * large image, the name and the formatted price of the product given at construction. The name is
 * chosen only while inflating, so setShowVariation must be called before createContent to have any
 * effect.
 */
package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;
import res.LayoutIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MenuLoaderImageView;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * The head of a product screen: the product's large image, its name (with its size when the
 * variation is shown) and its price.
 */
@SuppressLint("ViewConstructor")
public class ProductImageRow extends ItemView {

    private final Product product;
    /**
     * Read only in createContent. It defaults to false, so the menu name is shown unless this is
     * set.
     */
    private boolean showVariation;

    public ProductImageRow(ItemListActivity activity, Product product) {
        super(activity);
        this.product = product;
    }

    public void setShowVariation(boolean showVariation) {
        this.showVariation = showVariation;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        View view = inflater.inflate(LayoutIds.row_product_image, null);
        ((MenuLoaderImageView) view.findViewById(ViewIds.product_image_large)).setImageDrawable(
                new MenuLoaderImageView.ProductImage(product, MarketUtils.ImageSize.LARGE));
        String name = product.getMenuName();
        // The cart name replaces the menu name only when the variation is shown and the product
        // has a non-blank variation name. For example, with showVariation true but a blank
        // variation name, the menu name stays.
        if (showVariation && !StringUtils.isBlank(product.getVariationName())) {
            name = product.getCartName();
        }
        ((TextView) view.findViewById(ViewIds.product_name)).setText(name);
        ((TextView) view.findViewById(ViewIds.product_price)).setText(FormatUtils.formatPriceDecimal(product.getPrice()));
        return view;
    }

    @Override
    public boolean isEnabled() {
        // The row only displays the product, so it reports itself as not enabled.
        return false;
    }
}
