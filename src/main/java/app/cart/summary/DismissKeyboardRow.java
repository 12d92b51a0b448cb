package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;

/**
 * A spacer row; a tap on it hides the keyboard.
 */
@SuppressLint("ViewConstructor")
public class DismissKeyboardRow extends ItemView {

    public DismissKeyboardRow(ItemListActivity activity) {
        super(activity);
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        View spacer = new View(getActivity());
        spacer.setMinimumHeight(4);
        return spacer;
    }

    @Override
    public void onClick(View v) {
        getActivity().hideKeyboard();
    }
}
