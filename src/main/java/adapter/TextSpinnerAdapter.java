/*
 * Backs a spinner of plain strings whose closed view can show a hint in place of the selection.
 * Both views inflate a new row on every call and ignore convertView. Only getView looks at
 * showHint, so the drop-down list always shows the real texts. For example, with texts "A" and
 * "B", hint "Choose" and showHint true, the closed spinner shows "Choose" at either position while
 * the list shows A and B.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import res.R;

/**
 * Spinner of texts. While its hint shows, the closed spinner shows the hint text in place of the
 * selected text.
 */
public class TextSpinnerAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    /**
     * Starts false, so the selected text shows until setShowHint or setHint turns the hint on.
     */
    private boolean showHint;
    /**
     * Empty until setHint is called, so turning the hint on with setShowHint alone shows an empty
     * label.
     */
    private String hint = "";

    public TextSpinnerAdapter(Context context, List<String> texts) {
        super(context, 0, texts);
        inflater = LayoutInflater.from(context);
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
        // Makes the spinner redraw its closed view, so the switch between hint and selection shows
        // at once.
        notifyDataSetChanged();
    }

    public void setHint(boolean showHint, String hint) {
        // The hint is stored before setShowHint triggers the redraw, so the redrawn view shows the
        // new hint.
        this.hint = hint;
        setShowHint(showHint);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.drop_down_selected, parent, false);
        ((TextView) row.findViewById(R.id.drop_down_selected_text)).setText(showHint ? hint : getItem(position));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.drop_down_row_item, parent, false);
        ((TextView) row.findViewById(R.id.drop_down_row_text)).setText(getItem(position));
        return row;
    }
}
