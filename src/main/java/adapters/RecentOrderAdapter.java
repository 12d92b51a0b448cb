/*
 * Lists recent orders in the platform's two-line list row. The first line joins the order number,
 * two spaces and the order date, formatted as a short date and time in the default locale. The
 * second line is the status passed through MarketUtils.toStatusResource.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.RecentOrder;

/**
 * One row per recent order: its number and date, then its status.
 */
public class RecentOrderAdapter extends ArrayAdapter<RecentOrder> {

    private LayoutInflater inflater;

    public RecentOrderAdapter(Context context, List<RecentOrder> orders) {
        super(context, 0, orders);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it; the list attaches the row itself.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Taken through getItem, so it reads from whatever list ArrayAdapter currently holds.
        RecentOrder order = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(order.getOrderNumber()
                + "  " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(order.getOrderDate()));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                MarketUtils.toStatusResource(order.getOrderStatus()));
        // A recycled row is returned after both lines are overwritten, so none of its old text
        // remains.
        return convertView;
    }
}
