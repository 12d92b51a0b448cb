/*
 * List adapter that shows one numbered row per position, labelled from 1 upward, and passes a tap
 * on a row to a PositionClickListener with the zero-based position.
 */
package sg.com.brabera.mcdonalds.activity.grilling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

import java.util.List;

public class CustomizationNumberAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private PositionClickListener listener;
    private int itemCount;

    public CustomizationNumberAdapter(Context context, int numItem, List<String> data, PositionClickListener listener) {
        super(context, 0, data);
        this.itemCount = numItem;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemLayoutView = convertView;
        // A recycled view is reused as it is; a new row is inflated only when no convertView is
        // supplied.
        if (null == convertView) {
            itemLayoutView = inflater.inflate(LayoutIds.item_customization_number, null);
        }
        TextView number = (TextView) itemLayoutView.findViewById(ViewIds.item_number);
        // The label comes from the position, not from the data string, so position 0 shows " 1".
        number.setText(" "+(position+1));
        View row = itemLayoutView.findViewById(ViewIds.item_row);

        // The listener is set again on every bind, so a recycled row reports the position it now
        // shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositionClick(position);
                }
            }
        });
        return itemLayoutView;

    }

    public interface PositionClickListener {
        public void onPositionClick(int position);
    }
}
