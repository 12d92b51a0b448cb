/*
 * Screen for verifying a notification channel, where a channel code in the starting Intent decides
 * the labels and title shown. initContent stores that code in channelType and fills the texts for
 * the email or SMS case; any other code leaves the layout's own texts. The resend button passes
 * channelType to sendVerificationCode, which runs the request through a progress-dialog task and
 * reports the result by toast. The captcha button reloads the captcha image using the setting
 * returned by refreshCaptchaEnabled.
 */
package sg.com.brabera.mcdonalds.activity.preferences;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.navigation.CaptchaActivity;

import app.tasks.SendVerificationCodeTask;
import app.tasks.ProgressDialogTask;

import res.R;

import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;

import app.config.AppData;

public class VerifyNotificationChannelActivity extends CaptchaActivity {
    /**
     * Defaults to 0 when the Intent has no extra, and that same value is sent again when the user
     * resends.
     */
    private int channelType;
    /**
     * Read from settings in initContent and not used anywhere else in this class.
     */
    boolean alignmentEnabled = false;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.verify_notification_channel);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();

        // The extra key is the enum constant's name, so the sender must put the code under that
        // same string.
        channelType = intent.getIntExtra(MarketUtils.ParamKey.CHANNEL_ID.name(), 0);

        if (channelType == MarketUtils.NotificationChannelCode.EMAIL.getCode()) {
            ((TextView) findViewById(R.id.channel_name))
                    .setText(getResources().getString(R.string.text_Email_sent_to));
            ((TextView) findViewById(R.id.channel_info))
                    .setText(getResources().getString(R.string.text_channel_verification_info_email));
            setTitle(getResources().getString(R.string.text_channel_verification_screen_title_email));
        } else if (channelType == MarketUtils.NotificationChannelCode.SMS.getCode()) {
            ((TextView) findViewById(R.id.channel_name))
                    .setText(getResources().getString(R.string.text_Text_message_sent_to));
            ((TextView) findViewById(R.id.channel_info))
                    .setText(getResources().getString(R.string.text_channel_verification_info_sms));
            setTitle(getResources().getString(R.string.text_channel_verification_screen_title_sms));
        }

        alignmentEnabled = AppData.getBoolean(MarketUtils.ConfigKey.global_alignment_enabled);

    }

    @Override
    public boolean refreshCaptchaEnabled() {
        // Also read by reloadCaptcha, which passes it to loadCaptcha along with the current
        // captcha state.
        return AppData.getBoolean(MarketUtils.ConfigKey.captcha_reset_enabled_rest);
    }


    /**
     * Sends channelId through SendVerificationCodeTask. Any failure is shown as a long toast with
     * the error text. On success only EMAIL and SMS codes get a confirmation toast; any other id
     * shows nothing.
     */
    public void sendVerificationCode(final int channelId) {

        ProgressDialogTask<Void> task = new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void arg) {
                if (error != null) {
                    String msg = StringUtils.getErrorText(error);
                    Toast.makeText(VerifyNotificationChannelActivity.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    if (channelId == MarketUtils.NotificationChannelCode.EMAIL.getCode()) {
                        Toast.makeText(VerifyNotificationChannelActivity.this, VerifyNotificationChannelActivity.this.getResources().getString(R.string.text_message_verification_link_sent), Toast.LENGTH_LONG).show();
                    } else if (channelId == MarketUtils.NotificationChannelCode.SMS.getCode()) {
                        Toast.makeText(VerifyNotificationChannelActivity.this, VerifyNotificationChannelActivity.this.getResources().getString(R.string.text_message_verification_code_sent), Toast.LENGTH_LONG).show();
                    }
                }

            }
        };

        // The send task is built around the progress-dialog task, whose onResult reports the
        // outcome, and it receives channelId as its execute argument.
        SendVerificationCodeTask sendTask = new SendVerificationCodeTask(task);
        sendTask.execute(channelId);


    }

    @Override
    public void onResumeContent() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes the screen and consumes the event.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    public void reloadCaptcha(View v) {
        hideKeyboard();
        boolean isCaptchaEnabled = refreshCaptchaEnabled();
        // The captcha is rebuilt inside captchaImageLayout, using the current captcha state and
        // the refresh setting.
        loadCaptcha(findViewById(R.id.captchaImageLayout), isCaptchaEnabled, getCaptchaState());
    }

    public void resendVerificationBtnClick(View view) {
        // Resends over whichever channel the screen was opened for, including code 0 when the
        // Intent carried no channel.
        sendVerificationCode(channelType);
    }
}
