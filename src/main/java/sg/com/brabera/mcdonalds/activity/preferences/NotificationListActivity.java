/*
 * Lists the customer's notification channels and lets them choose a preferred one or resend its
 * verification. setupList builds one entry per configured notification option, pairing the value
 * passed in the intent ("EMAIL_VALUE" or "SMS_VALUE") with the id and verified flag of the server
 * channel of that type, sorted by descending type. Tapping a verified entry sets the preferred
 * notification on the session's customer info and closes the screen. Any other entry opens a
 * dialog whose button resends through AddNotificationChannelTask, then opens
 * VerifyNotificationChannelActivity for the returned id and closes the list.
 */
package sg.com.brabera.mcdonalds.activity.preferences;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.config.AppData;
import app.config.CustomerSession;
import app.navigation.AppListActivity;
import app.tasks.AddNotificationChannelTask;
import app.tasks.ProgressDialogTask;

import res.ColorIds;
import res.StringIds;
import res.StyleIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;

import notifications.NotificationChannelAdapter;

/**
 * Notification list activity
 *
 */
public class NotificationListActivity extends AppListActivity {
    NotificationChannelAdapter adapter;
    /**
     * Set in setupList before the click listener is installed; 0 until then, and compared with the
     * Vietnam code to add an extra dialog message.
     */
    private int marketId = 0;

    /**
     * Launches the verification activity for the given notification channel
     *
     * @param result id of the notification channel
     * @param preferenceType type of the channel
     * @param contactDetails value of the channel
     */
    private void launchVerification(final long result, int preferenceType, String contactDetails) {
        // Unlike the caller, this method does not finish the list; resendVerification finishes it
        // afterwards.
        final Intent verifyIntent = new Intent(NotificationListActivity.this, VerifyNotificationChannelActivity.class);

        verifyIntent.putExtra("id", result);
        verifyIntent.putExtra(MarketUtils.ParamKey.CHANNEL_ID.name(), preferenceType);
        verifyIntent.putExtra("value", contactDetails);

        startActivity(verifyIntent);
    }

    /**
     * Resend verification for the chosen notification channel
     *
     * @param type type of the channel
     * @param value value of the channel
     */
    private void resendVerification(final int type, final String value) {
        AsyncTask<NotificationChannel, Void, Long> task = new AddNotificationChannelTask(

                new ProgressDialogTask<Long>(this) {

                    @Override
                    protected void onResult(final Throwable problem, final Long result) {
                        if (problem != null) {
                            Toast.makeText(NotificationListActivity.this, StringUtils.getErrorText(problem), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(NotificationListActivity.this, getString(StringIds.verification_sent), Toast.LENGTH_LONG).show();

                            // A result of -1 skips the verification screen, but the list is still
                            // closed below.
                            if (result != -1) {
                                launchVerification(result, type, value);
                            }
                            finish();
                        }
                    }

                });

        NotificationChannel channel = new NotificationChannel();
        channel.setChannelType(type);
        channel.setChannelValue(value);

        task.execute(channel);
    }

    /**
     * Retrieve the necessary data to display contact list information
     */
    private List<NotificationChannel> buildChannelList() {
        // If either list is null, the result is an empty list.
        final List<TextItemAdapter.LabelItem> options = AppData.getInstance().getNotificationOptions();
        final List<NotificationChannel> serverChannels = AppData.getInstance().getNotificationChannelList();

        final List<NotificationChannel> channelList = new ArrayList<NotificationChannel>();
        if( options != null && serverChannels != null ) {
            for( final TextItemAdapter.LabelItem opt : options ) {
                String value;
                // Every option other than e-mail takes the SMS value from the intent.
                if( opt.getId() == MarketUtils.NotificationChannelCode.EMAIL.getCode() ) {
                    value = getIntent().getStringExtra("EMAIL_VALUE");
                } else {
                    value = getIntent().getStringExtra("SMS_VALUE");
                }

                // createChannel returns null when no server channel has this type; such null
                // entries stay in the list and the comparator moves them to the end.
                channelList.add(createChannel(opt.getId(), value));
            }
        }

        Collections.sort(channelList, new Comparator<NotificationChannel>() {

            @Override
            public int compare(final NotificationChannel lhs, final NotificationChannel rhs) {
                // Sorts by descending channel type, so the higher type code comes first; null
                // entries go last.
                if (lhs == null || rhs == null) {
                    // Two nulls compare equal (0), a null lhs gives 1 so it sorts after, and a
                    // null rhs gives -1.
                    return (lhs == null ? 1 : 0) - (rhs == null ? 1 : 0);
                }
                // For lhs type 2 and rhs type 1 this returns 1 - 2 = -1, so type 2 is placed
                // first.
                return rhs.getChannelType() - lhs.getChannelType();
            }

        });

        return channelList;
    }

    /**
     * Builds the contact list information and sets up the view
     */
    private void setupList() {
        // Read before the list and its click listener are set up, because the listener uses it.
        marketId = AppData.getInteger(MarketUtils.ConfigKey.market_id);

        List<NotificationChannel> channelList = buildChannelList();

        adapter = new NotificationChannelAdapter(this, channelList);
        final ListView listView = getListView();
        listView.setAdapter(adapter);

        // Divider drawn in the list_divider color, 1 pixel high.
        listView.setDivider(new ColorDrawable(getResources().getColor(ColorIds.list_divider)));
        listView.setDividerHeight(1);

        setItemClickListener(listView);
    }

    /**
     * Utility method to create a NotificationChannel instance given the channel type and value.
     *
     * @param code - type of channel
     * @param value - value of type eg: email address
     * @return Returns a new instance of NotificationChannel  iff the channel has been registered with the server.
     */
    private NotificationChannel createChannel(int code, String value) {
        // The result is a new object carrying the type and value, with the server channel's id and
        // verified flag.
        NotificationChannel candidate = null;
        final List<NotificationChannel> serverChannels = AppData.getInstance().getNotificationChannelList();

        // buildChannelList calls this only after checking the server list is non-null; when
        // several server channels share the type, the last one wins.
        for (NotificationChannel channel : serverChannels) {
            if (channel.getChannelType().intValue() == code) {
                candidate = new NotificationChannel();
                candidate.setChannelType(code);
                candidate.setChannelValue(value);
                candidate.setChannelId(channel.getChannelId());
                // The verified flag is copied as is and may be null, which the click listener
                // handles.
                candidate.setVerified(channel.getVerified());
            }
        }

        return candidate;
    }

    /**
     * Sets up the list click listener - which updates the notification preference
     * or offers to resend the verification.
     *
     * @param listView the channel list
     */
    private void setItemClickListener(final ListView listView) {
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                     // Null entries, for types with no server channel, ignore taps.
                     final NotificationChannel item = (NotificationChannel) listView.getItemAtPosition(position);

                    if (item != null) {
                        // A null verified flag is handled like an unverified one and gets the same
                        // resend dialog.
                        if (item.getVerified() != null) {
                            if (item.getVerified()) {
                                final CustomerInfo customer = CustomerSession.getInstance().getCustomerInfo();
                                // Only the session's CustomerInfo object is updated here; no task
                                // runs before the screen closes.
                                customer.setPreferredNotification(item.getChannelType());

                                finish();
                            } else {
                                AlertDialog.Builder builder = DialogUtils.createBuilder(NotificationListActivity.this, StyleIds.dialog_theme);

                                // Vietnam alone gets an extra explanatory message in the dialog.
                                if(marketId == MarketUtils.CountryDialingCode.VIETNAM.getCode()) {
                                    builder.setMessage(StringIds.verification_vietnam_message);
                                }

                                builder.setPositiveButton(StringIds.resend_verification, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    // Resends using the tapped entry's type and the
                                                    // value taken from the intent.
                                                    resendVerification(item.getChannelType(), item.getChannelValue());

                                                }
                                            });

                                AlertDialog dialog = builder.create();
                                // The dialog is shown through DialogUtils, which applies the
                                // button styling.
                                DialogUtils.showWithButtonStyle(dialog);
                            }
                        } else {
                            AlertDialog.Builder builder = DialogUtils.createBuilder(NotificationListActivity.this, StyleIds.dialog_theme);

                            if(marketId == MarketUtils.CountryDialingCode.VIETNAM.getCode()) {
                                builder.setMessage(StringIds.verification_vietnam_message);
                            }

                            builder.setPositiveButton(StringIds.resend_verification, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    resendVerification(item.getChannelType(), item.getChannelValue());
                                }
                            });

                            AlertDialog dialog = builder.create();
                            DialogUtils.showWithButtonStyle(dialog);
                        }
                    }
                }
            });
    }

    @Override
    protected void initContent(final Bundle savedInstanceState) {
        // set title and back route
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Clears only the home icon bit, so the up arrow stays visible.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        setupList();
    }

    @Override
    protected void onResumeContent() {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up button just finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
