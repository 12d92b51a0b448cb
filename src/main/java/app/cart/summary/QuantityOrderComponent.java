package app.cart.summary;

import android.annotation.SuppressLint;

import app.navigation.ItemListActivity;

/**
 * The quantity of the order line being built.
 */
@SuppressLint("ViewConstructor")
public class QuantityOrderComponent extends QuantityPickerComponent {

    public QuantityOrderComponent(ItemListActivity activity, int minQuantity, int maxQuantity, Integer quantity) {
        super(activity, minQuantity, maxQuantity, quantity);
    }
}
