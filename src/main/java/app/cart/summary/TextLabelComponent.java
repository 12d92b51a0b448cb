package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;

/**
 * A row with a label text.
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
        label.setText(labelRes);
        label.setPadding(16, 8, 16, 8);
        return label;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
