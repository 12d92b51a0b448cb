/*
 * Edits the customer's mobile number or e-mail address, chosen by the "type" intent extra.
 * initContent sets the texts for that type and installs a character filter on the input.
 * saveBtnClick validates the value and, unless a verified channel with the same type and value
 * already exists, adds it through AddNotificationChannelByIdTask. A returned id other than -1
 * opens VerifyNotificationChannelActivity and closes this screen. contactType is set in
 * initContent and contactValue in saveBtnClick, and launchVerification reads both.
 */
package sg.com.brabera.mcdonalds.activity.preferences;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppData;
import app.config.CustomerSession;
import app.navigation.AppActivity;
import app.tasks.AddNotificationChannelByIdTask;
import app.tasks.ProgressDialogTask;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.List;

import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;

/**
 * Edit contact details screen
 */
public class EditDetailsActivity extends AppActivity {
    /**
     * -1 when the intent has no "type" extra; any value other than the SMS code is handled as
     * e-mail.
     */
    private int contactType;
    private String contactValue;
    /**
     * Characters the input filter rejects.
     */
    private String invalidCharacters = ",<>'";
    private InputFilter invalidCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
            // The whole inserted text is checked as a substring of invalidCharacters: typing ","
            // returns "" and drops it, while pasting "a,b" is not a substring and is kept;
            // returning null accepts the input unchanged.
            if (source != null && invalidCharacters.contains("" + source)) {
                return "";
            } else {
                return null;
            }
        }
    };

    /**
     * Opens the verification screen for the added channel and closes this screen.
     *
     * @param result id of the added notification channel
     */
    private void launchVerification( long result) {
        // The verification screen reads the channel type from CHANNEL_ID.
        final Intent verifyIntent = new Intent(EditDetailsActivity.this, VerifyNotificationChannelActivity.class);

        // The verification screen receives the channel id, its type under CHANNEL_ID and the
        // entered value.
        verifyIntent.putExtra("id", result);
        verifyIntent.putExtra(MarketUtils.ParamKey.CHANNEL_ID.name(), contactType);
        verifyIntent.putExtra("value", contactValue);

        startActivity(verifyIntent);
        // Finishing means going back from verification does not return to this editor.
        finish();
    }

    /**
     * Check if the channel has been verified before
     *
     * @param preferenceType
     * @param contactDetails
     * @return boolean true if already verified else false
     */
    private boolean isChannelVerified(int preferenceType, String contactDetails) {
        // A null channel list means nothing is verified, so the method returns false.
        List<NotificationChannel> channels = CustomerSession.getInstance().getCustomerInfo().getNotificationChannelList();
        if (channels != null) {
            for (NotificationChannel channel : channels) {
                // A match needs the same type code, a verified flag and an exactly equal value
                // string.
                if (channel.getChannelType().intValue() == preferenceType && channel.getVerified() && contactDetails.equals(channel.getChannelValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void initContent(final Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_edit_details);

        // set title and back route
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        final Intent intent = getIntent();
        contactType = intent.getIntExtra("type", -1);

        TextView infoText = (TextView) findViewById(ViewIds.edit_details_info);

        // The SMS branch labels the input with the market's dialing code; a market whose code is
        // 65 shows the country code text followed by ": +65".
        if (contactType == MarketUtils.NotificationChannelCode.SMS.getCode()) {
            infoText.setText(StringIds.edit_mobile_info);
            setTitle(StringIds.edit_mobile_title);
            MarketUtils.CountryDialingCode market = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(MarketUtils.ConfigKey.market_id));
            ((TextView) findViewById(ViewIds.edit_details_label)).setText(StringUtils.getStringRes(StringIds.country_code) + ": +" + market.getCode());
            ((TextView) findViewById(ViewIds.edit_details_description)).setText(StringIds.edit_mobile_description);
        } else {
            infoText.setText(StringIds.edit_email_info);
            setTitle(StringIds.edit_email_title);
            ((TextView) findViewById(ViewIds.edit_details_label)).setText(StringIds.edit_email_label);
            ((TextView) findViewById(ViewIds.edit_details_description)).setText(StringIds.edit_email_description);
        }

        ((EditText) findViewById(ViewIds.edit_details_input)).setFilters(new InputFilter[]{invalidCharFilter});
    }

    @Override
    protected void onResumeContent() {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Validates the entered mobile number or e-mail address and, unless it is already verified,
     * adds it as a notification channel and opens its verification.
     *
     * @param v the clicked button
     */
    public void saveBtnClick(final View v) {
        EditText details = (EditText) findViewById(ViewIds.edit_details_input);

        contactValue = details.getText().toString();

        final FieldValidator validator = FieldValidator.getInstance();
        // The validator's context is set before each validation call.
        validator.setContext(this);
        String result;
        if (contactType == MarketUtils.NotificationChannelCode.SMS.getCode()) {
            // Mobile numbers are only checked for being non-blank, while e-mail addresses get the
            // e-mail check; both are treated as required.
            result = validator.validateIfRequiredNotBlank(contactValue, MarketUtils.FieldVisibility.REQUIRED);
        } else {
            result = validator.validateIfRequiredEmail(contactValue, MarketUtils.FieldVisibility.REQUIRED);
        }

        if (result.equals(FieldValidator.successMessage)) {
            details.setError(null);

            // An already verified identical channel is not resubmitted; a toast for the type is
            // shown instead.
            if (!isChannelVerified(contactType, contactValue)) {
                final CustomerInfo customer = CustomerSession.getInstance().getCustomerInfo();
                AsyncTask<NotificationChannel, Void, Long> task = new AddNotificationChannelByIdTask(new ProgressDialogTask<Long>(this) {
                    @Override
                    protected void onResult(Throwable problem, Long result) {
                        if (problem != null) {
                            Toast.makeText(EditDetailsActivity.this, getString(StringIds.error_add_channel), Toast.LENGTH_LONG).show();
                        } else if (result != -1) {
                            launchVerification(result);
                        }
                    }

                }, customer.getUserName());

                // The submitted channel carries only the type and value, with no channel id.
                final NotificationChannel channel = new NotificationChannel();
                channel.setChannelType(contactType);
                channel.setChannelValue(contactValue);

                task.execute(channel);
            } else {
                Toast.makeText(this, contactType == MarketUtils.NotificationChannelCode.SMS.getCode() ? StringIds.mobile_already_verified : StringIds.email_already_verified,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            details.setError(result);
        }

    }
}
