/*
 * Shows notification channels in the platform's two-line list row. The first line names the
 * channel kind and the second shows its value with a verification status.
 */
package notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import res.R;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;

/**
 * List of contact channels: the channel's kind and value, and whether it is verified. A null entry
 * (a kind the customer has no channel of) shows as an empty row.
 */
public class NotificationChannelAdapter extends ArrayAdapter<NotificationChannel> {
    private final LayoutInflater inflater;

    public NotificationChannelAdapter(Context context, List<NotificationChannel> channels) {
        // The layout id is 0 because getView inflates its own row rather than using the
        // ArrayAdapter default.
        super(context, 0, channels);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        NotificationChannel channel = getItem(position);
        TextView kind = (TextView) row.findViewById(android.R.id.text1);
        TextView value = (TextView) row.findViewById(android.R.id.text2);
        // Both lines are cleared so that a recycled row shows nothing left over from an earlier
        // channel.
        if (channel == null) {
            kind.setText("");
            value.setText("");
        } else {
            // Only the email code is labelled as email; every other channel type is labelled as a
            // mobile number.
            kind.setText(channel.getChannelType() == MarketUtils.NotificationChannelCode.EMAIL.getCode()
                    ? R.string.email : R.string.mobile_number);
            // Only Boolean.TRUE counts as verified; null or false shows the resend text, giving
            // the channel value followed by that text in brackets.
            String status = getContext().getString(Boolean.TRUE.equals(channel.getVerified())
                    ? R.string.verified : R.string.resend_verification);
            value.setText(channel.getChannelValue() + " (" + status + ")");
        }
        return row;
    }
}
