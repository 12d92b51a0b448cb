/*
 * Lists one variant of a product with its thumbnail, name and formatted price, and opens that
 * variant's detail screen on tap. The detail class is picked by name, relative to the app package,
 * from OrderMenuController's offline flag. The current screen's category and next-activity extras
 * are passed along. In offline mode the current screen's product code goes along as
 * mainProductCode and the list screen finishes; otherwise the list stays under the detail screen.
 */
package app.cart.summary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import address.format.OrderMenuController;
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
 * One variant (size) of a product: its size name and price. A tap opens the variant's detail screen,
 * the browse one in offline mode and the ordering one otherwise; the browse one goes back to this
 * product's variants (mainProductCode).
 */
@SuppressLint("ViewConstructor")
public class ProductChoiceRow extends ItemView {

    /**
     * Appended to getPackageName(), so the target classes must sit under the app package at
     * exactly these paths.
     */
    private static final String BROWSE_DETAIL = ".activity.menu.BrowseMenuProductDetailAddActivity";
    private static final String ORDER_DETAIL = ".activity.order.OrderProductDetailAddActivity";

    private final Product product;
    /**
     * Set by the row's owner; this class only stores it and returns it.
     */
    private int position;
    private String variantName;

    public ProductChoiceRow(ItemListActivity activity, Product product) {
        super(activity);
        this.product = product;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The name of the product the variants belong to, shown after the size.
     */
    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public Product getProduct() {
        return product;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        View view = inflater.inflate(LayoutIds.row_product_choice, null);
        ((MenuLoaderImageView) view.findViewById(ViewIds.product_thumbnail)).setImageDrawable(
                new MenuLoaderImageView.ProductImage(product, MarketUtils.ImageSize.THUMB));
        // The variation name wins over the cart name, and a non-blank variantName follows after a
        // space. Variation Large with variantName Fries gives "Large Fries"; a blank variation
        // name with the same variantName gives the cart name followed by " Fries".
        String name = StringUtils.isBlank(product.getVariationName()) ? product.getCartName() : product.getVariationName();
        if (!StringUtils.isBlank(variantName)) {
            name = name + " " + variantName;
        }
        ((TextView) view.findViewById(ViewIds.product_name)).setText(name);
        ((TextView) view.findViewById(ViewIds.product_price)).setText(FormatUtils.formatPriceDecimal(product.getPrice()));
        return view;
    }

    @Override
    public void onClick(View v) {
        ItemListActivity activity = getActivity();
        Intent intent = activity.getIntent();
        Intent detail = new Intent().setClassName(activity, activity.getPackageName()
                + (OrderMenuController.isOfflineMode() ? BROWSE_DETAIL : ORDER_DETAIL));
        detail.putExtra(MarketUtils.ParamKey.PRODUCT_CODE.name(), product.getProductCode());
        // If the current intent has no category id, 0 is passed on.
        detail.putExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), intent.getIntExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), 0));
        detail.putExtra(MarketUtils.ParamKey.NEXT_ACTIVITY.name(), intent.getSerializableExtra(MarketUtils.ParamKey.NEXT_ACTIVITY.name()));
        if (OrderMenuController.isOfflineMode()) {
            detail.putExtra("mainProductCode", intent.getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name()));
            activity.startActivity(detail);
            // Finishing removes the variant list from the back stack; the browse detail screen
            // gets mainProductCode so it can return to this product's variants.
            activity.finish();
        } else {
            activity.startActivity(detail);
        }
    }
}
