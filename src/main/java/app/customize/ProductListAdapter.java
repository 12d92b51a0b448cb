/*
 * Adapts a product list to list rows. getView reuses or inflates a row, then fills in the name,
 * formatted price and thumbnail of the product at that position. The list passed to ArrayAdapter
 * is also kept in products, so getView indexes the list that the adapter counts.
 */
package app.customize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import res.LayoutIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MenuLoaderImageView;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * The products of a menu category: thumbnail, name and price.
 */
public class ProductListAdapter extends ArrayAdapter<Product> {

    private LayoutInflater inflater;
    private List<Product> products;

    public ProductListAdapter(Context context, List<Product> modList) {
        super(context, 0, modList);
        products = modList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has every field below set again, so no value from a former product stays
        // visible.
        if (convertView == null) {
            // Inflated without a parent, so the layout parameters of the item layout's root are
            // not applied.
            convertView = inflater.inflate(LayoutIds.product_list_item, null);
        }
        Product product = products.get(position);
        ((TextView) convertView.findViewById(ViewIds.product_name)).setText(product.getMenuName());
        ((TextView) convertView.findViewById(ViewIds.product_price)).setText(FormatUtils.formatPriceDecimal(product.getPrice()));
        ((MenuLoaderImageView) convertView.findViewById(ViewIds.product_thumbnail)).setImageDrawable(
                new MenuLoaderImageView.ProductImage(product, MarketUtils.ImageSize.THUMB));
        return convertView;
    }
}
