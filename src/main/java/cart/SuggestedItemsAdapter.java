/*
 * Shows suggested cart items as rows built in code, each with the product's cart name and price
 * beside an add button. A tap adds the item to the cart through CartOrderManager and drops it from
 * the list.
 */
package cart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import address.format.CartOrderManager;
import app.config.ProductCatalog;
import res.StringIds;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;

/**
 * The suggested items, each with a button that adds it to the cart and takes it off the list.
 */
public class SuggestedItemsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This is the caller's own list, not a copy, so removals made on tap are visible to whoever
     * passed it in.
     */
    private final List<ShoppingCartItem> items;

    public SuggestedItemsAdapter(Context context, List<ShoppingCartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShoppingCartItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShoppingCartItem item = items.get(position);
        // The name and price come from the catalogue product matched by the item's product code,
        // not from the cart item.
        Product product = ProductCatalog.getInstance().getProduct(item.getProductCode());
        // convertView is ignored, so a new row is built on every call.
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        name.setText(product.getCartName() + "  " + FormatUtils.formatPriceDecimal(product.getPrice()));
        name.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(name);
        Button add = new Button(context);
        add.setText(StringIds.primary_button);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartOrderManager.getInstance().addToCart(item);
                // List.remove(Object) drops the first element equal to the item.
                // notifyDataSetChanged then refreshes the count and rows so the added item
                // disappears.
                items.remove(item);
                notifyDataSetChanged();
            }
        });
        row.addView(add);
        return row;
    }
}
