/*
 * Shows the products of a nutrition classification as rows with a thumbnail and a name. getView
 * reuses a recycled row when given one, writes the product name, hides the row's price field, and
 * gives the thumbnail view a MenuLoaderImageView.ProductImage drawable for the product at
 * thumbnail size.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import res.LayoutIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MenuLoaderImageView;
import sg.com.brabera.wos.rests.v2.data.business.ProductNutritionInfo;

/**
 * The products of a nutrition classification: thumbnail and name.
 */
public class ProductListAdapter extends ArrayAdapter<ProductNutritionInfo> {

    /**
     * Obtained once from the context's layout inflater service and reused for every row.
     */
    private LayoutInflater inflater;
    /**
     * The constructor's list; getView reads products from it by position rather than through
     * getItem.
     */
    private List<ProductNutritionInfo> products;

    public ProductListAdapter(Context context, List<ProductNutritionInfo> modList) {
        super(context, 0, modList);
        products = modList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a row that is not being recycled is inflated; a recycled one keeps its views and
        // gets new contents below.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.product_list_item, null);
        }
        ProductNutritionInfo product = products.get(position);
        ((TextView) convertView.findViewById(ViewIds.product_name)).setText(product.getProductName());
        // The price field is hidden on every call, so rows recycled from any earlier state also
        // stay without a price.
        convertView.findViewById(ViewIds.product_price).setVisibility(View.GONE);
        ((MenuLoaderImageView) convertView.findViewById(ViewIds.product_thumbnail)).setImageDrawable(
                new MenuLoaderImageView.ProductImage(product, MarketUtils.ImageSize.THUMB));
        // The same row object that was passed in is returned whenever one was given.
        return convertView;
    }
}
