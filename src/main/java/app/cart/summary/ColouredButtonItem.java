package app.cart.summary;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.navigation.ItemListActivity;
import app.navigation.ItemListActivity.ItemView;
import res.LayoutIds;
import res.ViewIds;

/**
 * A class for a removable and coloured button item.
 *
 */
public class ColouredButtonItem extends ItemView {

    private boolean removeBottomMargin;
    private boolean hasColour;
    private boolean hasBackground;
    private int textColour, backgroundRes;
    final int labelRes;
    final View.OnClickListener listener;

    /**
     * Constructor.
     * @param activity the activity
     * @param labelRes the resource ID of the button label string
     * @param listener listens for the button click
     */

    public ColouredButtonItem(ItemListActivity activity, int labelRes, View.OnClickListener listener) {
        this(activity, labelRes, listener, false);
    }

    /**
     * Constructor.
     * @param activity the activity
     * @param labelRes the resource ID of the button label string
     * @param listener listens for the button click
     * @param removeBottomMargin true to remove the bottom margin of the button
     */
    public ColouredButtonItem(ItemListActivity activity, int labelRes, View.OnClickListener listener, boolean removeBottomMargin) {
        super(activity);
        this.listener = listener;
        this.labelRes = labelRes;

        // These flags keep the layout's own text colour and background until a setter is called.
        this.hasColour = false;
        this.hasBackground = false;
        this.removeBottomMargin = removeBottomMargin;

        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    }

    /**
     * Applied only when createContent inflates the view, so call this before it.
     */
    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        this.hasBackground = true;
    }

    public void setTextColour(int textColour) {
        this.textColour = textColour;
        this.hasColour = true;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        View colouredButtonItem = inflater.inflate(LayoutIds.coloured_button_item, null);

        Button removeButton = (Button) colouredButtonItem
                .findViewById(ViewIds.coloured_button);
        removeButton.setOnClickListener(listener);

        String label = getActivity().getString(labelRes);
        // toUpperCase uses the default locale.
        removeButton.setText(label.toUpperCase());

        if (hasColour) {
            removeButton.setTextColor(textColour);
        }

        if (hasBackground) {
            removeButton.setBackgroundResource(backgroundRes);
        }

        if (this.removeBottomMargin) {
            // The cast needs the button's parent in the layout to supply margin params. The change
            // takes effect because the view has not been laid out yet.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) removeButton.getLayoutParams();
            params.bottomMargin = 0;
        }

        return colouredButtonItem;

    }

    /**
     * Clicks on the row and on the button both reach the same listener.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

}
