/*
 * Returns the hotline number to show. The saved preference comes first when it is non-empty;
 * otherwise a fixed number is chosen by the app's country code, and failing that a default string
 * resource is used. The preference is only read here, so the lookup is repeated on every call.
 */
package sg.com.brabera.mcdonalds.util;

import app.navigation.App;
import res.StringIds;

public class CustomerHotline {

    public static String getHotlineNumber() {
        String customerHotline = PreferenceStore.getString(PreferenceStore.PrefKey.customer_hotline);
        // A null from the preference store is mapped to "" so the equals checks below need no null
        // guard.
        if (customerHotline == null) {
            customerHotline = "";
        }
        if(customerHotline.equals("")) {
            // The country code is compared case-sensitively against two-letter codes; a code not
            // listed leaves the value empty.
            String country = App.getInstance().getCountry();
            if (customerHotline.equals("")) {
                if (country.equals("ZA"))
                    customerHotline = "555-0101";
                else if (country.equals("SA"))
                    customerHotline = "555-0102";
                else if (country.equals("PK"))
                    customerHotline = "555-0103";
                else if (country.equals("SR"))
                    customerHotline = "555-0104";
                else if (country.equals("KR"))
                    customerHotline = "555-0105";
                else if (country.equals("KW"))
                    customerHotline = "555-0106";
                else if (country.equals("HK"))
                    customerHotline = "555-0107";
                else if (country.equals("JO"))
                    customerHotline = "555-0108";
                else if (country.equals("BH"))
                    customerHotline = "555-0109";
                else if (country.equals("MY"))
                    customerHotline = "555-0110";
                else if (country.equals("SG"))
                    customerHotline = "555-0111";
                else if (country.equals("IN"))
                    customerHotline = "555-0112";
                else if (country.equals("JP"))
                    customerHotline = "555-0113";
                else if (country.equals("TW"))
                    customerHotline = "555-0114";
                else if (country.equals("AE"))
                    customerHotline = "555-0115";
                else if (country.equals("ID"))
                    customerHotline = "555-0116";
                else if (country.equals("LK"))
                    customerHotline = "555-0117";
                else if (country.equals("LB"))
                    customerHotline = "555-0118";
                else if (country.equals("VN"))
                    customerHotline = "555-0119";
                else if (country.equals("CY"))
                    customerHotline = "555-0120";
                else if (country.equals("EG"))
                    customerHotline = "555-0121";
            }

            // Reached for countries without a fixed number; the default comes from string
            // resources, so it follows the app's locale.
            if (customerHotline.equals(""))
                customerHotline = App.getInstance().getString(StringIds.customer_hotline_default);

        }
        return customerHotline;
    }

}
