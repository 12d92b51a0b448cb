/*
 * Builds a static heading row in code rather than from a layout: a TextView showing the resource
 * text in upper case, with equal padding on all four sides.
 */
package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;

/**
 * A heading row with a text of the resources.
 */
@SuppressLint("ViewConstructor")
public class TextLabelComponent extends ItemView {

    private final int labelRes;

    public TextLabelComponent(ItemListActivity activity, int labelRes) {
        super(activity);
        this.labelRes = labelRes;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        TextView label = new TextView(getActivity());
        // Converts 8 density-independent pixels to pixels, for example 16 on a screen of density
        // 2. The cast drops any fraction.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setText(getActivity().getString(labelRes).toUpperCase());
        return label;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
