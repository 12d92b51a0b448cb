/*
 * Reuses the quantity picker row with its name label hidden, so only the count and its minus and
 * plus buttons remain.
 */
package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import app.navigation.ItemListActivity;

/**
 * The quantity of the item to order.
 */
@SuppressLint("ViewConstructor")
public class QuantityOrderComponent extends QuantityPickerComponent {

    public QuantityOrderComponent(ItemListActivity activity, int minQuantity, int maxQuantity, Integer currentQuantity) {
        super(activity, minQuantity, maxQuantity, currentQuantity);
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        View view = super.createContent(inflater);
        // GONE removes the label's space from the layout as well as hiding it.
        view.findViewById(res.ViewIds.name).setVisibility(View.GONE);
        return view;
    }
}
