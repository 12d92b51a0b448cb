/*
 * Adds a thin blank row to an item list; a tap on it hides the soft keyboard.
 */
package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;

/**
 * A blank spacer row; a tap on it hides the keyboard.
 */
@SuppressLint("ViewConstructor")
public class DismissKeyboardRow extends ItemView {

    public DismissKeyboardRow(ItemListActivity activity) {
        super(activity);
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        View spacer = new View(getActivity());
        // The height is 4 dp converted to pixels and truncated by the cast: density 2.0 gives 8
        // px, density 1.5 gives 6 px. The layout params are AbsListView ones to suit a list row.
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (4 * getResources().getDisplayMetrics().density)));
        return spacer;
    }

    @Override
    public void onClick(View v) {
        getActivity().hideKeyboard();
    }
}
