package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import res.R;

import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;

/**
 * Spinner of contact channels. A channel's value shows as the string "text_" plus the value when one
 * exists (the option labels, e.g. "email"), else as it is (an address or number).
 */
public class ChannelSpinnerAdapter extends ArrayAdapter<NotificationChannel> {
    private final LayoutInflater inflater;

    public ChannelSpinnerAdapter(Context context, List<NotificationChannel> channels) {
        super(context, 0, channels);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(R.layout.drop_down_selected, R.id.drop_down_selected_text, position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(R.layout.drop_down_row_item, R.id.drop_down_row_text, position, parent);
    }

    private View row(int layout, int textId, int position, ViewGroup parent) {
        View row = inflater.inflate(layout, parent, false);
        String value = getItem(position).getChannelValue();
        String label = value == null ? null : StringUtils.getStringByName("text_" + value);
        ((TextView) row.findViewById(textId)).setText(StringUtils.isBlank(label) ? value : label);
        return row;
    }
}
