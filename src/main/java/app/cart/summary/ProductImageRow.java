package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * The product's header row: its name, its variation when asked for, and its price.
 */
@SuppressLint("ViewConstructor")
public class ProductImageRow extends ItemView {

    private final Product product;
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
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(16, 8, 16, 8);
        TextView name = new TextView(getActivity());
        name.setText(product.getMenuName());
        content.addView(name);
        if (showVariation && product.getVariationName() != null) {
            TextView variation = new TextView(getActivity());
            variation.setText(product.getVariationName());
            content.addView(variation);
        }
        if (product.getPrice() != null) {
            TextView price = new TextView(getActivity());
            price.setText(FormatUtils.formatPriceDecimal(product.getPrice()));
            content.addView(price);
        }
        return content;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
