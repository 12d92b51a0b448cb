/*
 * Turns a list of OfferWallet entries into two-line list rows: the title on the first line, and
 * the description with a medium-format "valid until" date on the second. The Activity given to the
 * constructor serves both for string lookup and as the click target. When it implements
 * OnOfferSelectedListener, a tapped row's offer is handed to it; otherwise the tap opens the offer
 * wallet screen.
 */
package app.offers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import app.navigation.IntentLauncher;
import res.StringIds;
import sg.com.brabera.wos.rests.v2.data.OfferWallet;

/**
 * The offer tiles: title, then description and last day. Tapping one hands it to the listener when
 * it takes offers, else opens the offer wallet.
 */
public class OfferWalletAdapter extends BaseAdapter {

    /** A screen that does something with a tapped offer. */
    public interface OnOfferSelectedListener {
        void onOfferSelected(OfferWallet offer);
    }

    private final LayoutInflater inflater;
    private final List<OfferWallet> offers;
    /**
     * getView also reads the validity text from this activity, so it must not be null even when it
     * takes no offers.
     */
    private final Activity listener;

    public OfferWalletAdapter(Context context, List<OfferWallet> offers, Activity listener) {
        this.inflater = LayoutInflater.from(context);
        this.offers = offers;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public OfferWallet getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an offer's id changes when the list above it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and its click listener is set again below so that it
        // points at the offer now shown.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final OfferWallet offer = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(offer.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(offer.getDescription() + "\n"
                + listener.getString(StringIds.offer_valid_until,
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(offer.getValidTo())));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decided at tap time by the activity's type, so the same adapter serves screens
                // that pick offers and screens that only show them.
                if (listener instanceof OnOfferSelectedListener) {
                    ((OnOfferSelectedListener) listener).onOfferSelected(offer);
                } else {
                    IntentLauncher.openOfferWallet(listener);
                }
            }
        });
        return convertView;
    }
}
