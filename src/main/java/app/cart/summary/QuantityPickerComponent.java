/*
 * Keeps a bounded integer quantity. Once createContent has inflated the row, the quantity is
 * mirrored in the text and in the enabled state of the minus and plus buttons. Button clicks and
 * outside callers both go through setCurrentQuantity, the one place the limits are checked before
 * the row is redrawn. Subclasses can change the displayed text through getQuantityText.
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

/**
 * A quantity with minus and plus buttons that keep it between a minimum and a maximum; with no
 * current quantity it starts at the minimum.
 */
@SuppressLint("ViewConstructor")
public class QuantityPickerComponent extends ItemView {

    private final int minQuantity;
    private final int maxQuantity;
    /**
     * The constructor does not check this against the limits, so a current quantity passed in
     * outside the range is kept as given.
     */
    private int currentQuantity;
    /**
     * Null until createContent runs. Before then, setCurrentQuantity only updates the field.
     */
    private TextView quantityText;

    public QuantityPickerComponent(ItemListActivity activity, int minQuantity, int maxQuantity, Integer currentQuantity) {
        super(activity);
        this.minQuantity = minQuantity;
        this.maxQuantity = maxQuantity;
        this.currentQuantity = currentQuantity == null ? minQuantity : currentQuantity;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        View view = inflater.inflate(LayoutIds.row_quantity, null);
        quantityText = (TextView) view.findViewById(ViewIds.quantity);
        view.findViewById(ViewIds.removeModifier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step below the minimum is dropped. For example, with minimum 1 and current 1
                // the call asks for 0, which setCurrentQuantity ignores.
                setCurrentQuantity(currentQuantity - 1);
            }
        });
        view.findViewById(ViewIds.addModifier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQuantity(currentQuantity + 1);
            }
        });
        showQuantity(view);
        return view;
    }

    /**
     * A quantity outside the limits is ignored.
     */
    public void setCurrentQuantity(int quantity) {
        if (quantity >= minQuantity && quantity <= maxQuantity) {
            currentQuantity = quantity;
            if (quantityText != null) {
                // Redraws through the text's parent, which must contain both buttons for
                // showQuantity to find them.
                showQuantity((View) quantityText.getParent());
            }
        }
    }

    public int getCurrentQuantity() {
        return currentQuantity;
    }

    /**
     * Shows the quantity, and enables each button while it can still change it.
     */
    protected void showQuantity(View view) {
        quantityText.setText(getQuantityText(currentQuantity));
        // For example, with minimum 1, maximum 5 and quantity 5, minus is enabled and plus is
        // disabled.
        view.findViewById(ViewIds.removeModifier).setEnabled(currentQuantity > minQuantity);
        view.findViewById(ViewIds.addModifier).setEnabled(currentQuantity < maxQuantity);
    }

    protected String getQuantityText(int quantity) {
        return String.valueOf(quantity);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
