package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;

/**
 * A quantity with minus and plus buttons, kept between a minimum and a maximum: a button that
 * would pass a bound is disabled.
 */
@SuppressLint("ViewConstructor")
public class QuantityPickerComponent extends ItemView {

    private final int minQuantity;
    private final int maxQuantity;
    private int quantity;
    private Button minus;
    private Button plus;
    private TextView quantityText;

    public QuantityPickerComponent(ItemListActivity activity, int minQuantity, int maxQuantity, Integer quantity) {
        super(activity);
        this.minQuantity = minQuantity;
        this.maxQuantity = maxQuantity;
        this.quantity = quantity == null ? minQuantity : quantity;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        LinearLayout content = new LinearLayout(getActivity());
        minus = new Button(getActivity());
        minus.setText("-");
        quantityText = new TextView(getActivity());
        quantityText.setPadding(24, 0, 24, 0);
        plus = new Button(getActivity());
        plus.setText("+");
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuantity(quantity - 1);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuantity(quantity + 1);
            }
        });
        content.addView(minus);
        content.addView(quantityText);
        content.addView(plus);
        show();
        return content;
    }

    /**
     * Takes the quantity when it is within the bounds; returns whether it did.
     */
    public boolean setCurrentQuantity(int newQuantity) {
        if (newQuantity < minQuantity || newQuantity > maxQuantity) {
            return false;
        }
        quantity = newQuantity;
        show();
        onQuantityChanged(quantity);
        return true;
    }

    /**
     * Called after the quantity changed.
     */
    protected void onQuantityChanged(int quantity) {
    }

    private void show() {
        if (quantityText != null) {
            quantityText.setText(String.valueOf(quantity));
            minus.setEnabled(quantity > minQuantity);
            plus.setEnabled(quantity < maxQuantity);
        }
    }

    public int getCurrentQuantity() {
        return quantity;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
