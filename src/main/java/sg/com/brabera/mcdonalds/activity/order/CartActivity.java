package sg.com.brabera.mcdonalds.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import address.format.CartOrderManager;
import app.cart.summary.CartItemRow;
import app.cart.summary.ColouredButtonItem;
import app.cart.summary.TextLabelComponent;
import app.config.CartManager;
import app.navigation.ItemListActivity;
import customization.ui.ProductCustomizations;
import res.LayoutIds;
import res.StringIds;
import sg.com.brabera.mcdonalds.activity.grilling.CustomizeProductActivity;
import sg.com.brabera.mcdonalds.activity.orderConfirmation.OrderPaymentVerificationActivity;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomizations;

/**
 * The cart: its lines (with their customizations, quantity and price, and a remove button), the
 * total and the checkout.
 */
public class CartActivity extends ItemListActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.product_customize);
        if (getActionBar() != null) {
            getActionBar().setTitle(StringIds.my_order);
        }
        populateItems();
    }

    @Override
    protected void onResumeContent() {
        populateItems();
    }

    @Override
    protected List<ItemView> createItems() {
        List<ItemView> rows = new ArrayList<ItemView>();
        List<ShoppingCartItem> items = CartManager.getCart().getCartItems();
        if (items.isEmpty()) {
            rows.add(new TextLabelComponent(this, StringIds.cart_empty));
            return rows;
        }
        for (int i = 0; i < items.size(); i++) {
            rows.add(new CartItemRow(this, items.get(i), i, 0, 0));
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
     * A line's customizations changed (request 1 of its CartItemRow): the line takes them and is
     * priced again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ProductCustomizations changes = (ProductCustomizations) data.getSerializableExtra(CustomizeProductActivity.EXTRA_CUSTOMIZATIONS);
            int position = data.getIntExtra(MarketUtils.ParamKey.POSITION_IN_LIST.name(), -1);
            List<ShoppingCartItem> items = CartManager.getCart().getCartItems();
            if (position >= 0 && position < items.size()) {
                ShoppingCartItem item = items.get(position);
                ShoppingCartItemCustomizations customizations = new ShoppingCartItemCustomizations();
                customizations.setExtras(toList(changes.getQuantities()));
                customizations.setIngredients(toList(changes.getIngredientQuantities()));
                item.setCustomizations(customizations);
                item.setComputedPrice(CartOrderManager.getInstance().getUnitPrice(item).multiply(BigDecimal.valueOf(item.getQuantity())));
                populateItems();
            }
        }
    }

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
            price.setText(item.getQuantity() + " x  " + FormatUtils.formatPriceDecimal(item.getComputedPrice()));
            price.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(price);
            Button remove = new Button(getActivity());
            remove.setText(StringIds.cart_remove);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartOrderManager.getInstance().removeFromCart(item);
                    getActivity().populateItems();
                }
            });
            row.addView(remove);
            return row;
        }

        @Override
        public boolean isEnabled() {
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
