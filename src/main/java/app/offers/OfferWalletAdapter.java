package app.offers;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.OfferWallet;

/**
 * The customer's offers as tiles of a grid.
 */
public class OfferWalletAdapter extends ArrayAdapter<OfferWallet> {

    public OfferWalletAdapter(Activity context, List<OfferWallet> offers, Activity owner) {
        super(context, android.R.layout.simple_list_item_1, offers);
    }
}
