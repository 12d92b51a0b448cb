/*
 * Shows a failed KNET payment screen, built on the order confirmation base class, from intent
 * extras. Each extra is optional: DateAndTime is reformatted, Amount is formatted as a price, and
 * ReferenceID, PaymentID and TrackID are shown as given. Screen analytics goes to the data layer
 * in initContent or to AnalyticsTracker in onResumeContent, and the two checks are exclusive, so
 * only one applies. From here the user can restart payment in a fresh task or use the home item
 * for a new order.
 */
package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import address.format.CustomerService;

import app.config.AppData;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;

public class KnetUnsuccessConfirmationActivity extends OrderConfirmationActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_knet_unsuccess_confirmation);

        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (!AnalyticsTracker.getInstance().isEnabled()) {
                TagManager tm = TagManager.getInstance(this);
                DataLayer dataLayer = tm.getDataLayer();
                dataLayer.pushEvent("openScreen",
                        DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
                                "loginStatus", CustomerService.getInstance().getLoginStatus(),
                                "screenName", "KnetUnsuccessConfirmationScreen"));
            }
        }



        LinearLayout linearLayoutkNetFailureInfoBox = (LinearLayout) findViewById(ViewIds.knet_failure_info_box);
        // The box is shown only if the layout has it; without it none of the payment details are
        // filled in.
        if (linearLayoutkNetFailureInfoBox != null) {
            linearLayoutkNetFailureInfoBox.setVisibility(View.VISIBLE);

            TextView kNetResult = (TextView)linearLayoutkNetFailureInfoBox.findViewById(ViewIds.knet_result);
            kNetResult.setText(getResources().getText(StringIds.knet_result_text));

            if (getIntent().getStringExtra("DateAndTime") != null) {
                TextView knetDateTime = (TextView) linearLayoutkNetFailureInfoBox.findViewById(ViewIds.knet_date_time);
                String actualDateAndTime ;
                actualDateAndTime = getIntent().getStringExtra("DateAndTime");

                // Converts 'yyyy-MM-dd HH:mm:ss' to 'dd-MM-yyyy, hh:mma' in upper case, so a time
                // of 14:05:00 shows as 02:05PM after the day, month and year. A value that fails
                // to parse is ignored, and the field keeps its layout text.
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = inputFormat.parse(actualDateAndTime);
                    DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy, hh:mma");
                    String newDate = outputFormat.format(date).toUpperCase();
                    knetDateTime.setText(newDate);
                } catch (Exception e) {
                }


            }
            if (getIntent().getStringExtra("Amount") != null) {
                TextView knetDateTime = (TextView)linearLayoutkNetFailureInfoBox.findViewById(ViewIds.knet_amount);
                // The Amount extra must parse as a double before FormatUtils formats it.
                knetDateTime.setText(FormatUtils.formatPrice(Double.parseDouble(getIntent().getStringExtra("Amount"))));}
            if (getIntent().getStringExtra("ReferenceID") != null) {
                TextView knetReferenceID = (TextView)linearLayoutkNetFailureInfoBox.findViewById(ViewIds.knet_reference_id);
                knetReferenceID.setText(getIntent().getStringExtra("ReferenceID"));
            }
            if (getIntent().getStringExtra("PaymentID") != null) {
                TextView knetPaymentID = (TextView)linearLayoutkNetFailureInfoBox.findViewById(ViewIds.knet_payment_id);
                knetPaymentID.setText(getIntent().getStringExtra("PaymentID"));
            }
            if (getIntent().getStringExtra("TrackID") != null) {
                TextView knetTrackID = (TextView)linearLayoutkNetFailureInfoBox.findViewById(ViewIds.knet_track_id);
                knetTrackID.setText(getIntent().getStringExtra("TrackID"));
            }
        }

        // Hides the home icon; this class does not enable the Up arrow.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

    }

    @Override
    protected void onResumeContent() {
        super.onResumeContent();
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (AnalyticsTracker.getInstance().isEnabled()) {
                AnalyticsTracker.getInstance().trackScreen("KnetUnsuccessConfirmationScreen");
            }
        }

    }

    public void chooseOtherPayment(View view) {
        Intent intent = new Intent(this, OrderPaymentVerificationActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so payment
        // verification starts as the only screen and Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item calls the inherited newOrder, whereas the large order screen uses
        // newOrderHome.
        if (id == ViewIds.action_home) {
            // Home button on the menu bar
            newOrder(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating a menu, so this screen adds no items of its own.
        return true;
    }

}
