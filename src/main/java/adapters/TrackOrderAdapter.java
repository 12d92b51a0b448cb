/*
 * Lists orders being tracked in the platform's two-line list row: the order number on the first
 * line and, on the second, the status passed through MarketUtils.toStatusResource. Recycled rows
 * are reused and both lines are rewritten on every call.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;

/**
 * One row per order: its number and the text of its status.
 */
public class TrackOrderAdapter extends ArrayAdapter<TrackOrderInfo> {

    private LayoutInflater inflater;

    public TrackOrderAdapter(Context context, List<TrackOrderInfo> orders) {
        super(context, 0, orders);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the list attaches the row
            // itself.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Read through getItem, the adapter's current list at this position.
        TrackOrderInfo order = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(order.getOrderNumber());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                MarketUtils.toStatusResource(order.getOrderStatus()));
        // Both texts are set before returning, so nothing from the row's last order stays.
        return convertView;
    }
}
