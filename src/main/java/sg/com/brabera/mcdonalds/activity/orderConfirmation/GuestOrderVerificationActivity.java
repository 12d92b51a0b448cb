/*
 * Collects a one-time password for a guest order check. On start it reads the mobile number from
 * the launching intent, fills the sent-to and resend labels, and runs a background task for that
 * number whose outcome pops up a success or failure dialog. linkifyBracketedText turns the resend
 * text into a link that simply closes the screen. A typed code is stored in CartManager and the
 * screen ends with RESULT_OK, while the Up and close buttons end with RESULT_CANCELED; the code
 * itself is handed on through CartManager, not through the result intent.
 */
package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.config.AppData;
import app.config.CartManager;
import app.navigation.AppActivity;
import app.navigation.TaskRunner;
import app.tasks.ProgressDialogTask;
import app.tasks.StringTask;

import address.format.CustomerService;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.ColorIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;

public class GuestOrderVerificationActivity extends AppActivity {
    private Context context;
    /**
     * Taken from the MOBILE_NUMBER intent extra; when it is null initContent fills no labels and
     * sends nothing.
     */
    private String mobileNumber;
    /**
     * Login state captured once in initContent and used only to choose the Vietnam member wording;
     * the OTP result handler asks CustomerService again instead of reading this.
     */
    private boolean isLoggedIn;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_guest_order_verification);

        // Show the Up/Back button in the Action Bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Options 0 with the DISPLAY_SHOW_HOME mask clears only the home icon, leaving the Up
        // arrow enabled on the line above.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        context = this;
        mobileNumber = getIntent().getStringExtra(MarketUtils.ParamKey.MOBILE_NUMBER.name());

        if (mobileNumber != null) {
            isLoggedIn = CustomerService.getInstance().isLoggedIn();

            // set label text
            TextView otp_sent = (TextView) this.findViewById(ViewIds.otp_sent_text);
            TextView tv_HeaderText = (TextView) this.findViewById(ViewIds.otp_header_text);
            // The ClickableSpan built by linkifyBracketedText only gets taps with this movement
            // method; without it the resend link would be drawn but do nothing.
            tv_HeaderText.setMovementMethod(LinkMovementMethod.getInstance());
            // market_id is compared with dialing codes, so Vietnam is detected by its country
            // code.
            int countryCodeInt = AppData.getInteger(MarketUtils.ConfigKey.market_id);

            // Only logged-in customers in Vietnam get the member wording; every other case,
            // Vietnam guests included, uses the general messages. The number is wrapped in <b>
            // tags and rendered by Html.fromHtml so it shows in bold.
            if(countryCodeInt == MarketUtils.CountryDialingCode.VIETNAM.getCode() && isLoggedIn){
                otp_sent.setText(Html.fromHtml(getString(StringIds.otp_sent_vietnam_member, "<b>" + mobileNumber + "</b>")));
                tv_HeaderText.setText(linkifyBracketedText(getString(StringIds.otp_resend_vietnam_member), getResources().getColor(ColorIds.resend_link_color)), TextView.BufferType.SPANNABLE);
            }
            else{
                otp_sent.setText(Html.fromHtml(getString(StringIds.otp_sent_message, "<b>" + mobileNumber + "</b>")));
                tv_HeaderText.setText(linkifyBracketedText(getString(StringIds.otp_resend_message), getResources().getColor(ColorIds.resend_link_color)), TextView.BufferType.SPANNABLE);
            }

            TextView cslabel = (TextView) this.findViewById(ViewIds.cs_hotline_label);

            // Hide the customer service hotline label in Vietnam
            if (countryCodeInt == MarketUtils.CountryDialingCode.VIETNAM.getCode()) {
                cslabel.setVisibility(View.GONE);
            }

            // Sends the OTP to the mobile number and prepares the result message
            ProgressDialogTask s = new ProgressDialogTask<Void>(this, false) {
                @Override
                protected void onResult(Throwable result, Void detail) {
                    // result carries the failure; null means the task succeeded, and then the
                    // number is filled into the success message.
                    AlertDialog.Builder builder = DialogUtils.createBuilder(getActivity(), StyleIds.alert_dialog);
                    if (result != null) {
                        builder.setMessage(StringIds.otp_send_failed);
                    } else {
                        String completeMsg=getResources().getString(StringIds.otp_send_success,mobileNumber);
                        builder.setMessage(completeMsg);
                    }

                    // The listener does nothing; the positive button already dismisses the dialog,
                    // and with setCancelable(false) it is the only way to close it.
                    builder.setPositiveButton(getResources().getString(StringIds.ok_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.setCancelable(false);

                    // The message and the analytics event are skipped if the activity is already
                    // finishing. The event is sent only for logged-in customers.
                    if (!getActivity().isFinishing()) {
                        builder.show();
                        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
                            if (CustomerService.getInstance().isLoggedIn()) {
                                // The trackEvent push carries a virtual page view path plus
                                // category, action and label.
                                DataLayer dataLayer = TagManager.getInstance(GuestOrderVerificationActivity.this).getDataLayer();
                                dataLayer.pushEvent("trackEvent",
                                        DataLayer.mapOf("vpv", "vpv_order_verification/otp_has_been_sent_to_your_mobile",
                                                "eventDetails.category", "order verification",
                                                "eventDetails.action", "otp popup modal",
                                                "eventDetails.label", "otp to be entered"));

                                // Pushing the same keys with null values clears them from the data
                                // layer, which otherwise keeps pushed values, so they do not carry
                                // into a later event.
                                dataLayer.push(DataLayer.mapOf(
                                        "vpv", null,
                                        "eventDetails.category", null,
                                        "eventDetails.action", null,
                                        "eventDetails.label", null));
                            }
                        }
                    }
                }
            };

            // The mobile number is the only argument given to the task; nothing waits for it here,
            // and the outcome arrives later in onResult.
            TaskRunner.execute(new StringTask(s), new String[]{mobileNumber});
        }
    }

    /**
     * Makes each bracketed run in text a clickable link drawn in color and drops the brackets. ssb
     * holds the styled text and linkText a plain copy that gets the same deletions, so an index
     * found in linkText is valid in ssb. Each '[' needs a later ']'.
     */
    private SpannableStringBuilder linkifyBracketedText(String text, final int color) {
        StringBuffer linkText = new StringBuffer(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int position = linkText.indexOf("[");
        while(position != -1) {
            final int start = position;
            int end = linkText.indexOf("]", position);
            linkText.substring(start + 1, end);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A tap records analytics only when tag manager is on: through the data layer
                    // when AnalyticsTracker is off, otherwise through AnalyticsTracker. Either way
                    // the screen then closes without setting a result, so the caller gets
                    // Android's default RESULT_CANCELED.
                    if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
                        DataLayer dataLayer = TagManager.getInstance(GuestOrderVerificationActivity.this).getDataLayer();
                        if (!AnalyticsTracker.getInstance().isEnabled()) {
                            dataLayer.pushEvent("trackEvent",
                                    DataLayer.mapOf("vpv", "vpv_order_verification/resend_otp",
                                            "eventDetails.category", "order verification",
                                            "eventDetails.action", "did not receive otp",
                                            "eventDetails.label", "resend otp"));

                            dataLayer.push(DataLayer.mapOf(
                                    "vpv", null,
                                    "eventDetails.category", null,
                                    "eventDetails.action", null,
                                    "eventDetails.label", null));
                        } else {
                            AnalyticsTracker.getInstance().trackEvent("order verification", "resend otp", "did not receive otp");
                        }
                    }
                    finish();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Setting the given color and no underline replaces the default link look.
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start + 1, end, 0);
            // Example: 'Tap [here] now' gives start 4 and end 9, so the span covers 5..9. Deleting
            // '[' shifts it to 4..8, exactly 'here', and moves ']' to end-1, which the second
            // delete removes, leaving 'Tap here now'.
            ssb.delete(start, start + 1);
            ssb.delete(end - 1, end);
            linkText.delete(start, start + 1);
            linkText.delete(end - 1, end);
            // The search resumes at end-1, just past the link word in the shortened text, so a
            // finished link is not scanned again.
            position = linkText.indexOf("[", end - 1);
        }
        return ssb;
    }

    @Override
    protected void onResumeContent() {
        // Screen views are sent only when both tag manager and AnalyticsTracker are enabled; this
        // class pushes no data layer screen event.
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (AnalyticsTracker.getInstance().isEnabled()) {
                AnalyticsTracker.getInstance().trackScreen("Order Verification");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_close, menu);

        // set text for close button on the menu
        String closeLabel = this.getString(StringIds.close_label);
        String closeBoldLabel = StringUtils.upperCaseBoldText(closeLabel).toString();
        menu.findItem(ViewIds.action_close).setTitle(closeBoldLabel);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up and the close item both end with RESULT_CANCELED, which tells the caller no code
            // was submitted.
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
            return true;
        } else if (id == ViewIds.action_close) {
            // close button on the menu bar
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * The tapped view is not used. An empty code only sets an error on the field and keeps the
     * screen open. Otherwise the error is cleared, the code is stored in CartManager and RESULT_OK
     * is set before finish, the order the result needs to reach the caller.
     */
    public void verifyUserBtnClick(View view) {
        EditText verificationCodeEditText = (EditText) this.findViewById(ViewIds.verification_code_edit_text);
        String verificationCode = verificationCodeEditText.getText().toString();
        if (verificationCode == null || verificationCode.isEmpty()) {
            verificationCodeEditText.setError(this.getString(StringIds.verification_code_required));
        } else {
            verificationCodeEditText.setError(null);
            CartManager.getInstance().setVerificationCode(verificationCode);
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }
}
