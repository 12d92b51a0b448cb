/*
 * Dropdown adapter for LabelItem entries that renders both the collapsed selection and each open
 * row with a string resource looked up by the name "text_" plus the item's label.
 */
package sg.com.brabera.mcdonalds.activity.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import res.R;

import java.util.List;

import sg.com.brabera.mcdonalds.util.StringUtils;

public class TextItemAdapter extends ArrayAdapter<TextItemAdapter.LabelItem> {
    private LayoutInflater inflater;
    /**
     * Kept so both view methods can read the label at a given position.
     */
    private List<LabelItem> items;

    public TextItemAdapter(Context context, List<LabelItem> items) {
        super(context, 0, items);
        this.items = items;
        this.inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no row view is
        // reused between positions.
        View row = inflater.inflate(R.layout.drop_down_row_item, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.drop_down_row_text);
        // For example, a label of "Email" shows the string found under the resource name
        // "text_Email".
        textView.setText(StringUtils.getStringByName("text_" + items.get(position).getLabel()));
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.drop_down_selected, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.drop_down_selected_text);
        textView.setText(StringUtils.getStringByName("text_" + items.get(position).getLabel()));
        return row;
    }

    /**
     * Pairs an id with a label. This adapter reads only the label; the id is available to callers
     * through getId.
     */
    public static class LabelItem {
        private Integer id;

        private String label;

        public LabelItem(Integer id, String label) {
            this.id = id;
            this.label = label;
        }

        public Integer getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }
}
