/*
 * Builds the Google Pay payment request from app settings. The display name is copied over, and a
 * comma-separated setting of card network names is turned into numeric network codes, with a fixed
 * list used when none is recognised. getInstance lazily creates one shared helper.
 * createGatewayConfig returns a fresh config with nothing set on it here.
 */
package sg.com.brabera.mcdonalds.util;

import android.text.TextUtils;

import java.util.Arrays;

import app.config.AppData;
import payment.GatewayConfig;
import payment.PaymentDataRequest;

public class GooglePayHelper {
    private static GooglePayHelper instance = null;

    private GooglePayHelper() {

    }

    public static GooglePayHelper getInstance() {
        if (instance == null) {
            instance = new GooglePayHelper();
        }
        return instance;
    }

    /**
     * Maps a card network name to its numeric network code, or 0 if unknown.
     */
    private int getCardType(String cardType) {
        int out = 0;

        if (!TextUtils.isEmpty(cardType)) {
            // A null or empty name returns 0 without reaching the switch. Upper-casing and then
            // trimming makes matching ignore case and spaces around commas, so " visa" gives 5 and
            // "Discover" gives 0.
            switch (cardType.toUpperCase().trim()) {
                case "VISA":
                    out = 5;
                    break;
                case "MASTERCARD":
                    out = 4;
                    break;
                case "AMEX":
                    out = 1;
                    break;
                case "JCB":
                    out = 3;
                    break;
                default:
                    break;
            }
        }

        return out;
    }

    public GatewayConfig createGatewayConfig() {
        GatewayConfig out = new GatewayConfig();
        return out;
    }

    public PaymentDataRequest createPaymentDataRequest(String totalPrice) {
        PaymentDataRequest out = new PaymentDataRequest();

        String gPayName = AppData.getSetting(MarketUtils.ConfigKey.googlepay_display_name);
        String gPayNetworksStr = AppData.getSetting(MarketUtils.ConfigKey.google_pay_allowed_networks);

        // The setting must be non-null, since split is called on it directly. Example: "Visa, JCB
        // ,foo" gives codes 5 and 3 with index 2, and copyOf trims the array to [5, 3].
        String[] gPayNetworksArr = gPayNetworksStr.split(",");
        int[] cardNetworks = new int[gPayNetworksArr.length];
        int index = 0;
        for (String network : gPayNetworksArr) {
            int cardType = getCardType(network);
            // An unrecognised name is skipped, so the array holds only recognised network
            // codes.
            if (cardType > 0) {
                cardNetworks[index] = cardType;
                index++;
            }
        }
        cardNetworks = Arrays.copyOf(cardNetworks, index);

        out.setDisplayName(gPayName);
        // The default list applies when no listed name is recognised, as with "," or
        // ",,".
        if(cardNetworks.length == 0){
            // By the codes in getCardType, this order is VISA, MASTERCARD, JCB, AMEX.
            out.setAllowedNetworks(new int[]{5, 4, 3, 1});
        } else {
            out.setAllowedNetworks(cardNetworks);
        }

        return out;
    }
}
