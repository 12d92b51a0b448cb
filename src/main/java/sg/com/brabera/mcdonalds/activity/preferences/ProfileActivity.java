/*
 * Shows and edits the signed-in customer's profile. initContent builds every field from the
 * session customer and the market settings; when data protection is on it shows name, phone, email
 * and birth date masked and keeps the raw values in fields for saving. validateAndSaveProfile
 * reads each editable field back, validates it, adds consent and opt-in data, and passes the
 * customer to saveCustomerInfo. saveCustomerInfo sends a copy through UpdateCustomerTask and
 * reacts to the result. reloadView runs on each resume and after channels load, and rebuilds the
 * notification section in one of three modes: verified channel display, ECP label spinner, or a
 * spinner of channel wrappers. Pending email or phone changes live in preference flags, so
 * verification can resume after the activity restarts itself.
 */
package sg.com.brabera.mcdonalds.activity.preferences;

import static sg.com.brabera.mcdonalds.util.DialogUtils.createBuilder;
import static sg.com.brabera.mcdonalds.util.MarketUtils.enumFromCode;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ChannelSpinnerAdapter;
import adapter.LocaleAdapter;
import adapter.TextSpinnerAdapter;

import app.api.ApiException;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import fragment.BaseConsentFragment;

import app.navigation.App;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

import app.config.AppData;
import app.config.CustomerSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import android.widget.DatePicker;
import android.app.DatePickerDialog;

import res.R;

import address.format.CustomerService;

import sg.com.brabera.mcdonalds.activity.preferences.TextItemAdapter.LabelItem;
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.ButtonCustomFont;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.EditTextCustomFont;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConsentType;
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryDialingCode;
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryLimit;
import sg.com.brabera.mcdonalds.util.MarketUtils.FieldVisibility;
import sg.com.brabera.mcdonalds.util.MarketUtils.NotificationChannelCode;
import sg.com.brabera.mcdonalds.util.MarketUtils.OrderStatus;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.mcdonalds.util.TextViewCustomFont;
import sg.com.brabera.wos.rests.v2.data.business.ContentRevisions;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerOptin;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;
import sg.com.brabera.wos.rests.v2.data.business.PrivacyInfo;
import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetNotificationChannelsResponse;

import app.tasks.RequestVerificationCodeTask;
import app.tasks.SendVerificationCodeTask;
import app.tasks.LoginTask;
import app.tasks.NotificationChannelsSaveTask;
import app.tasks.ProgressDialogTask;
import app.tasks.TrackOrdersTask;
import app.tasks.UpdateCustomerTask;

/**
 * Implements OnDateSetListener so showDatePickerDialog can pass this activity as the picker
 * callback; onDateSet then writes the chosen date into the birth-date field.
 */
public class ProfileActivity extends AppActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Maps the resource id of each my_profile_edit_* view that exists to its configured
     * FieldVisibility, filled once in initContent. An id with no entry returns null, which
     * isFieldEditable treats as not editable.
     */
    private SparseArray<FieldVisibility> fieldRequirements;
    /**
     * Phone number as last known to the server. It is set from the session customer in initContent
     * and replaced after each successful save; saveCustomerInfo compares the outgoing number with
     * it.
     */
    private String savedPhoneNumber;
    /**
     * Phone text as shown in the field, with "00357" put back in Cyprus. It is taken in
     * initContent and again in enterEditMode, and is handed to the PDPA consent fragment.
     */
    private String currentPhoneNumber;
    /**
     * True only when the pdpa_enabled setting is TRUE. It switches the menu to the edit/title item
     * pair and turns on the consent fragment handling before each save.
     */
    private boolean pdpaEnabled;
    /**
     * Last known PDPA consent values. They are loaded from the customer's PrivacyInfo and
     * overwritten from the fragment just before a PDPA save.
     */
    private boolean pdpaAuthorized;
    private boolean pdpaVoiceAllowed;
    private boolean pdpaSmsAllowed;
    /**
     * Timestamps of the last change to each PDPA consent. They stay null when the customer had no
     * PrivacyInfo, and then the next save stamps all three with the same time.
     */
    private String pdpaAuthModified;
    private String pdpaVoiceModified;
    private String pdpaSmsModified;
    /**
     * Email as stored on the server at load; saveCustomerInfo compares the outgoing address with
     * it.
     */
    private String savedEmailAddress;
    /**
     * Stored ethnicity value picked in the spinner. It stays null until the user picks one, so a
     * save leaves the customer's existing ethnicity untouched.
     */
    private String selectedEthnicity;
    /**
     * Set just before each spinner's listener is attached. The first onItemSelected call clears
     * the flag and is otherwise ignored, so the selection made during setup is not taken as a user
     * choice.
     */
    private boolean ethnicitySpinnerInitializing;
    private boolean genderSpinnerInitializing;
    /**
     * Whether the PDPA edit layout is showing. onPrepareOptionsMenu reads it to pick which of the
     * two menu items is visible.
     */
    private boolean editMode;
    
    /**
     * Set when every Korea consent box, or every PDPA box, is ticked at load. The box listeners
     * clear them when one box is unticked.
     */
    protected boolean allConsentSelected;
    protected boolean allPdpaSelected;

    /**
     * Whether an email or phone change is waiting for verification. They mirror the
     * ismyprofileemailchanged and ismyprofilemobilechanged preferences, so the state survives the
     * restart that follows an ECP save.
     */
    private boolean mobileChangePending;
    private boolean emailChangePending;

    /**
     * Copied from the global_alignment_enabled setting in initContent. It selects the ECP layout,
     * the label-based notification spinner, the verify buttons and the re-login after a save.
     */
    boolean ecpEnabled = false;

    /**
     * Menu passed to onCreateOptionsMenu. It is null before that call, which is why
     * profile1BtnClick and profileBtnClick check it.
     */
    Menu optionsMenu;

    /**
     * Unmasked phone, birth date and first name, kept when data protection is on because the
     * fields then show masked text. validateAndSaveProfile and showDatePickerDialog read these
     * instead of the field text.
     */
    private String rawPhoneNumber;
    private String rawDateOfBirth;
    private String rawFirstName;

    /**
     * Korea consent check boxes, bound in initContent. allConsentBox and allPdpaBox are aggregates
     * and the rest stand for one consent each; the listeners in setupKoreaConsentViews keep the
     * aggregates in step with the individual boxes.
     */
    private CheckBox allConsentBox,
            termsBox,
            allPdpaBox,
            personalDataUseBox,
            personalDataUseOptBox,
            thirdPartyBox,
            receiveOffersBox,
            ageFourteenBox
            ;

    /**
     * Notification channel code at load and the one chosen for saving. saveCustomerInfo compares
     * them to decide whether the login name switches to the email or the phone.
     */
    private int originalNotificationType = 0;
    private int pendingNotificationType = 0;
    /**
     * Position last reported by the gender spinner, including the first call during setup.
     * validateAndSaveProfile maps positions 0 and 1 to English labels when the UI language is not
     * English.
     */
    private int genderIndex = 0;
    
    /**
     * Characters the name, nickname and email fields refuse when they are inserted on their own.
     */
    private String forbiddenCharacters = ",<>\'";

    /**
     * Shared by the name, nickname and email fields. setFilters replaces the whole filter array,
     * so any filter those fields had before, such as a length limit from the layout, is dropped.
     */
    private InputFilter forbiddenCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // The insertion is rejected when the whole inserted text occurs inside
            // forbiddenCharacters. Typing "<" returns "" and drops it. Pasting "<>" is also
            // dropped because "<>" occurs in ",<>'". Pasting "a<b" is kept because that text does
            // not occur there. Returning null keeps the input as typed.
            if(source != null && forbiddenCharacters.contains(""+source)) {
                return "";
            }
            return null;
        }
    };

    /**
     * Built by btnDeregisterOnClick before checkOrdersBeforeDeregister runs. The order-check
     * callback reuses it, so that callback depends on this builder already being set.
     */
    private AlertDialog.Builder deregisterDialog;

    /**
     * Looks up a string resource by its name at run time and returns "" when no resource has that
     * name. initContent uses it to turn a stored title such as "Mr." into the title_mr resource
     * text.
     */
    private String getStringByName(String name) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(name, "string", packageName);

        String string = (resId != 0) ? getResources().getString(resId) : "";
        return string;
    }

    /**
     * Lists the non-expired channels in the order of the configured notification labels: for each
     * label, every channel whose type equals the label id is added. A channel whose type matches
     * no label is left out. Either source being null gives an empty list rather than null.
     */
    private List<NotificationChannel> getNotificationChannels() {
        List<LabelItem> labels = AppData.getInstance().getNotificationOptions();
        List<NotificationChannel> notifChannels = AppData.getInstance().getNotificationChannelList();
        DebugLogger.debug(getClass(),"[DEBUG] List<NotificationChannel> notifChannels = "+notifChannels);
        List<NotificationChannel> notifChannels1 = new ArrayList<NotificationChannel>();
        if(!(labels==null) && !(notifChannels==null)) {
            for (LabelItem li : labels) {
                for (NotificationChannel ch : notifChannels) {
                    DebugLogger.debug(getClass(),"[DEBUG] List<NotificationChannel> ch.getChannelType() = "+ch.getChannelType());
                    if(ch.getChannelType() == li.getId() &&
                            !ch.getExpired()) {
                        notifChannels1.add(ch);
                    }
                }
            }
        }
        return notifChannels1;
    }

    /**
     * Switches the PDPA section to editing: the consent text hides and the editable consents and
     * next button show. The number-change caution and the cleared consents apply only when the
     * phone field's text differs from the stored default number.
     */
    private void enterEditMode() {
        editMode = true;

        EditText phoneNumber = (EditText) findViewById(R.id.my_profile_edit_contact);

        LinearLayout changeNotifPasswordContainer = (LinearLayout) findViewById(
                R.id.my_profile_change_notif_container);
        boolean change_notif_password_enabled = AppData.getBooleanOrDefault(
                ConfigKey.notification_options_display, false);

        // Takes the phone text as displayed and keeps it in currentPhoneNumber for the caution
        // message.
        currentPhoneNumber = phoneNumber.getText().toString();
        CustomerInfo customer = CustomerSession.getInstance().getCustomer();
        if (!(currentPhoneNumber.equals(customer.getDefaultPhoneNumber()))) {
            changeNotifPasswordContainer.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.change_notif_password_caution)).setText(
                    String.format(getString(R.string.change_notif_password_caution), currentPhoneNumber));

            // The consent fragment is looked up by id in this layout. Its three consents are
            // cleared so the user must grant them again for the new number.
            BaseConsentFragment fragment =
                    (BaseConsentFragment)
                            getSupportFragmentManager()
                                    .findFragmentById(R.id.pdpa_consents_fragment);
            fragment.setAuthorizationChecked(false);
            fragment.setVoiceChecked(false);
            fragment.setSmsChecked(false);
        }
        else {
            changeNotifPasswordContainer.setVisibility(View.GONE);
        }

        LinearLayout pdpaTextContainer = (LinearLayout) findViewById(R.id.pdpa_text_container);
        LinearLayout pdpaTextContainer1 = (LinearLayout) findViewById(R.id.pdpa_text_container1);
        LinearLayout pdpaEditmodeConsentsLayout = (LinearLayout) findViewById(R.id.pdpa_editmode_consents_layout);
        Button pdpaNextBtn = (ButtonCustomFont) findViewById(R.id.pdpa_agree_button);
        Button pdpaEditBtn = (ButtonCustomFont) findViewById(R.id.profile_agree_button);

        pdpaTextContainer.setVisibility(View.GONE);
        pdpaTextContainer1.setVisibility(View.GONE);
        pdpaEditmodeConsentsLayout.setVisibility(View.VISIBLE);
        pdpaNextBtn.setVisibility(View.VISIBLE);
        pdpaEditBtn.setVisibility(View.GONE);
    }

    /**
     * Reverses enterEditMode: the consent text and edit button show again, and the editable
     * consents, next button and number-change caution hide. It runs at load when PDPA is on and
     * before each PDPA save.
     */
    private void exitEditMode() {
        editMode = false;

        LinearLayout pdpaTextContainer = (LinearLayout) findViewById(R.id.pdpa_text_container);
        LinearLayout pdpaTextContainer1 = (LinearLayout) findViewById(R.id.pdpa_text_container1);
        LinearLayout pdpaEditmodeConsentsLayout = (LinearLayout) findViewById(R.id.pdpa_editmode_consents_layout);
        LinearLayout changeNotifPasswordContainer = (LinearLayout) findViewById(
                R.id.my_profile_change_notif_container);
        Button pdpaNextBtn = (ButtonCustomFont) findViewById(R.id.pdpa_agree_button);
        Button pdpaEditBtn = (ButtonCustomFont) findViewById(R.id.profile_agree_button);

        pdpaTextContainer.setVisibility(View.VISIBLE);
        pdpaTextContainer1.setVisibility(View.VISIBLE);
        pdpaEditmodeConsentsLayout.setVisibility(View.GONE);
        pdpaNextBtn.setVisibility(View.GONE);
        pdpaEditBtn.setVisibility(View.VISIBLE);
        changeNotifPasswordContainer.setVisibility(View.GONE);
    }

    /**
     * Reads notification_verification_enabled on every call. When it is true, the profile shows
     * verified channels instead of a notification spinner and skips reading that spinner on save.
     */
    private boolean isNotificationVerificationEnabled() {
        return AppData.getBoolean(ConfigKey.notification_verification_enabled);
    }

    /**
     * Fetches the customer's orders with TrackOrdersTask before deregistering. If no order is in
     * one of the seven active states below, the customer is logged out and the deregistration link
     * opens at once. Otherwise the warning in deregisterDialog is shown and deregistering waits
     * for its button. When the task fails, nothing is shown.
     */
    private void checkOrdersBeforeDeregister() {
        ProgressDialogTask task =
                new ProgressDialogTask<List<TrackOrderInfo>>(this) {
                    @Override
                    protected void onResult(Throwable error, List<TrackOrderInfo> result) {
                        if (error == null) {
                            boolean hasActiveOrder = false;
                            // Every order is scanned and one match is enough; a later inactive
                            // order does not clear the flag.
                            for (int i = 0; i < result.size(); i++) {
                                TrackOrderInfo trackOrderInfo = result.get(i);
                                if (trackOrderInfo.getOrderStatus().intValue() == OrderStatus.ORDER_STATUS_NEW.getCode() || trackOrderInfo.getOrderStatus().intValue() == OrderStatus.ORDER_STATUS_RECEIVED.getCode() || trackOrderInfo.getOrderStatus().intValue() == OrderStatus.ORDER_STATUS_SLEEPING.getCode() || trackOrderInfo.getOrderStatus().intValue() == OrderStatus.ORDER_STATUS_READY_FOR_ASSEMBLY.getCode() || trackOrderInfo.getOrderStatus().intValue() == OrderStatus.ORDER_STATUS_HALTED.getCode() || trackOrderInfo.getOrderStatus().intValue() == OrderStatus.ORDER_STATUS_IN_PROGRESS.getCode() || trackOrderInfo.getOrderStatus().intValue() == OrderStatus.ORDER_STATUS_END_ASSEMBLY.getCode()) {
                                    hasActiveOrder = true;
                                }
                            }
                            if (!hasActiveOrder) {
                                String link = AppData.getSetting(ConfigKey.mobile_deregistration_link);
                                // Logs out before the link opens and this activity finishes, so
                                // the session is gone whatever the page does.
                                CustomerService.getInstance().logout();
                                IntentLauncher.openUrlAndFinish(ProfileActivity.this, link, true);
                            } else {
                                deregisterDialog.setTitle(ProfileActivity.this.getString(R.string.deregister_warning_title));
                                deregisterDialog.setMessage(ProfileActivity.this.getString(R.string.deregister_warning_description));
                                deregisterDialog.setNegativeButton(ProfileActivity.this.getString(R.string.deregister_warning_deregister_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String link = AppData.getSetting(ConfigKey.mobile_deregistration_link);
                                        CustomerService.getInstance().logout();
                                        IntentLauncher.openUrlAndFinish(ProfileActivity.this, link, true);
                                    }
                                });
                                // The positive button has no listener, so it only closes the
                                // dialog and keeps the account.
                                deregisterDialog.setPositiveButton(ProfileActivity.this.getString(R.string.deregister_warning_cancel_button), null);
                                // Skipped while the activity is finishing, because a dialog cannot
                                // attach to a window that is going away.
                                if (!ProfileActivity.this.isFinishing()) {
                                    DialogUtils.showNonCancelable(deregisterDialog);
                                }
                            }
                        }
                    }
                };
        new TrackOrdersTask(task).execute();
    }

    // Replaces the characters between start and end with maskChar.
    private static String maskString(String strText, int start, int end, char maskChar)
            throws Exception {
        // Null or empty input gives "". A start below 0 is raised to 0, and an end past the length
        // is cut to the length. Example: maskString("12345678", 4, 8, '*') keeps "1234", builds
        // "****" and returns "1234****"; the ten-digit "1234567890" gives "1234****90".
        if (strText == null || strText.equals("")) return "";
        if (start < 0) start = 0;
        if (end > strText.length()) end = strText.length();
        // A start beyond the clamped end throws. For a five-character text with start 6, end is
        // cut to 5, so the call throws rather than returning text.
        if (start > end) throw new Exception("End index cannot be greater than start index");
        int maskLength = end - start;
        if (maskLength == 0) return strText;
        StringBuilder sbMaskString = new StringBuilder(maskLength);
        for (int i = 0; i < maskLength; i++) {
            sbMaskString.append(maskChar);
        }
        // Rebuilds the text from the untouched head, the mask run, and the tail from start +
        // maskLength, which equals the clamped end.
        return strText.substring(0, start)
                + sbMaskString.toString()
                + strText.substring(start + maskLength
        );
    }

    /**
     * A field counts as editable only when its rule is OPTIONAL or REQUIRED. READ, HIDDEN and ids
     * with no entry all return false, so those fields are never read back on save.
     */
    private boolean isFieldEditable(int resId) {
        FieldVisibility rule = fieldRequirements.get(resId);
        return rule == FieldVisibility.OPTIONAL || rule == FieldVisibility.REQUIRED;
    }

    /**
     * Sends the customer to the server and reacts to the outcome. The request carries a copy from
     * copyCustomerInfo. On success the method may restart with a new locale, show a confirmation,
     * switch the login name and log in again under ECP, update the shown number, and under ECP
     * restart this activity.
     */
    private void saveCustomerInfo(final CustomerInfo customer) {

        ProgressDialogTask progressDialogTask = new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void result) {
                // CUSTOMER_CANNOT_BE_IDENTIFIED gets a message picked by the preferred channel
                // (email, SMS or the error text) followed by the general failure toast. Any other
                // error shows the general failure and then the error text.
                if (error != null) {
                    if (error instanceof ApiException && ((ApiException) error).getCode() == ResultCode.CUSTOMER_CANNOT_BE_IDENTIFIED.getCode()) {
                        int selectedNotif = customer.getPreferredNotification();
                        if (selectedNotif == NotificationChannelCode.EMAIL.getCode()) {
                            Toast.makeText(ProfileActivity.this, ProfileActivity.this.getResources()
                                    .getString(R.string.mymccare_profile_update_email_failure), Toast.LENGTH_LONG).show();
                        } else if (selectedNotif == NotificationChannelCode.SMS.getCode()) {
                            Toast.makeText(ProfileActivity.this, ProfileActivity.this.getResources()
                                    .getString(R.string.mymccare_profile_update_sms_failure), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(ProfileActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                        Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.profile_update_failure), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.profile_update_failure), Toast.LENGTH_LONG).show();
                        Toast.makeText(ProfileActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Compares the locale kept in app preferences with the saved language; outside
                    // mixed markets a difference restarts the app in the new language.
                    String language = PreferenceStore.getPlainStringFromAppPrefs(PreferenceStore.PrefKey.preferredLocale);
                    if (!(MarketUtils.isMixedMarket()) && !language.equals(customer.getPreferredLanguage())) {
                        LocaleManager.setLocaleAndRestart(customer.getPreferredLanguage(), ProfileActivity.this);
                    }
                    // Korea gets a non-cancelable confirmation dialog instead of the toast used in
                    // other markets.
                    if (enumFromCode(CountryDialingCode.class,
                            AppData.getInteger(ConfigKey.market_id)) == CountryDialingCode.KOREA) {
                        AlertDialog.Builder builder =
                                createBuilder(ProfileActivity.this, R.style.alertDialogStyle);

                        builder.setIcon(R.drawable.done);
                        builder.setTitle(ProfileActivity.this.getString(R.string.profile_alert_title));
                        builder.setMessage(ProfileActivity.this.getString(R.string.profile_alert_message));
                        builder.setPositiveButton(R.string.ok_button, null);
                        DialogUtils.showNonCancelable(builder);
                    } else {
                        // Starts from the generic success text; under ECP a changed notification
                        // type appends the email- or SMS-specific text.
                        String language_key =  ProfileActivity.this.getString(R.string.profile_alert_message);

                        if(ecpEnabled) {
                            // When the user switched channel, the login name follows it: the email
                            // address for EMAIL and the default phone for SMS.
                            // originalNotificationType is then reset, so a later save with no
                            // switch appends nothing.
                            if (pendingNotificationType != originalNotificationType) {
                                if (pendingNotificationType == NotificationChannelCode.EMAIL.getCode()) {
                                    customer.setUserName(customer.getEmailAddress());
                                    language_key = language_key + ProfileActivity.this.getString(R.string.profile_alert_message_email);
                                } else if (pendingNotificationType == NotificationChannelCode.SMS.getCode()) {
                                    customer.setUserName(customer.getDefaultPhoneNumber());
                                    language_key = language_key + ProfileActivity.this.getString(R.string.profile_alert_message_sms);
                                }
                                originalNotificationType = customer.getPreferredNotification();
                            }

                            // Stores the possibly changed login name encrypted, then runs
                            // LoginTask; a failed login only shows its error text.
                            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, customer.getUserName());
                            ProgressDialogTask loginTask = new ProgressDialogTask<Void>(ProfileActivity.this) {
                                @Override
                                protected void onResult(Throwable error, Void result) {

                                    if (error != null) {
                                        Toast.makeText(ProfileActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            };
                            TaskRunner.execute(new LoginTask(loginTask), new Void[0]);
                        }


                        // The success toast is held back while a verification is pending, because
                        // the verify dialog follows after the restart.
                        if(!(emailChangePending|| mobileChangePending)) {
                            Toast msg_la = Toast.makeText(ProfileActivity.this, language_key, Toast.LENGTH_LONG);
                            msg_la.setGravity(Gravity.CENTER, 0, 0);
                            msg_la.show();
                        }
                    }

                    // Records the number just saved, so the next save's change check compares
                    // against it.
                    savedPhoneNumber = customer.getDefaultPhoneNumber();
                    if(isNotificationVerificationEnabled()){
                        TextView profile_contact = (TextView) ProfileActivity.this.findViewById(R.id.my_profile_channelValue);
                        int preferred_notification1 = customer.getPreferredNotification().intValue();
                        // The channel value is replaced with the saved number only when the
                        // preferred notification code is 2. Under data protection it is masked as
                        // in maskString's example, so "12345678" shows "1234****".
                        if (preferred_notification1 == 2) {
                            int market_id = AppData.getInteger(ConfigKey.market_id).intValue();
                            if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {
                                try {
                                    profile_contact.setText(maskString(savedPhoneNumber, 4, 8, '*'));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                profile_contact.setText(savedPhoneNumber);
                            }
                        }
                    }

                    // Under ECP the activity finishes and starts again with its own intent.
                    // initContent then reruns with the updated customer and picks up any pending
                    // verification flags.
                    if (ecpEnabled) {
                        ProfileActivity.this.finish();
                        ProfileActivity.this.startActivity(ProfileActivity.this.getIntent());
                    }
                }
            }
        };

        // Only the copy loses its channel list when verification is off; the customer passed in
        // keeps its list.
        CustomerInfo customerCopy = copyCustomerInfo(customer);
        boolean notificationVerificationEnabled = isNotificationVerificationEnabled();
        if (!notificationVerificationEnabled) {
            customerCopy.setNotificationChannelList(null);
        }
        UpdateCustomerTask task = new UpdateCustomerTask(progressDialogTask);
        // Compares the outgoing values with those recorded at load or after the last save;
        // savedPhoneNumber and savedEmailAddress must be non-null here because equals is called on
        // them.
        boolean hasMobileChanged = !(savedPhoneNumber.equals(customer.getDefaultPhoneNumber()));
        boolean hasEmailChanged = !(savedEmailAddress.equals(customer.getEmailAddress()));
        task.setSendEmail(hasMobileChanged);
        task.setSendSms(hasEmailChanged);
        // Notification of the change is requested only while channel verification is on.
        task.setShouldNotify(isNotificationVerificationEnabled());
        task.execute(customerCopy);

        // This runs right after the task starts, not after its result. The pending phone kept for
        // reloadView is cleared either way.
        PreferenceStore.saveEncryptedString(PreferenceStore.PrefKey.pdpamobilenumberchange, "");
    }

    /**
     * Reads each editable field into the session customer and validates it as it goes. A failing
     * field sets its error and clears proceedWithSaving, but the remaining fields are still
     * checked, so every error shows at once. Consent data is then gathered for GDPR, Korea or
     * plain promotions, PDPA privacy info is added when enabled, and saveCustomerInfo runs only if
     * nothing failed.
     */
    private void validateAndSaveProfile() {
        if (pdpaEnabled) {
            exitEditMode();
        }

        boolean proceedWithSaving = true;

        CustomerInfo customerInfo = CustomerSession.getInstance().getCustomer();

        // The validator is a shared instance, so its context is set to this activity before any
        // message is built.
        FieldValidator validator = FieldValidator.getInstance();
        validator.setContext(ProfileActivity.this);

        // Title
        int titleFieldId = R.id.my_profile_edit_title;
        // The title is taken from the English array_title at the spinner's position, so the stored
        // value does not depend on the UI language. Position 3 in a localized list stores element
        // 3 of the English list, so both arrays must have the same order and length.
        if (isFieldEditable(titleFieldId)) {
            CountryDialingCode countryDialingCode =
                    enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
            Spinner title = (Spinner) findViewById(R.id.my_profile_edit_title_spinner);
            String selectedTitle = "";

            Locale myDefaultLocale = new Locale("en");
            Resources resources = getResourcesFor(this, myDefaultLocale);
            String[] titlesArrEnglish = resources.getStringArray(
                    R.array.array_title);

            selectedTitle = titlesArrEnglish[title.getSelectedItemPosition()];

            // If there is prefix of "title_", should be removed.
            if (selectedTitle.contains("title_"))
                selectedTitle = selectedTitle.replace("title_", "");

            customerInfo.setTitle(selectedTitle);
        }

        // First name
        int firstNameFieldId = R.id.my_profile_edit_firstName;
        // With data protection on, text that still contains "**" is the unchanged masked name, for
        // example "A*****f", so the raw name kept at load is saved instead. Anything else counts
        // as newly typed and is trimmed.
        if (isFieldEditable(firstNameFieldId)) {
            EditText firstName = (EditText) findViewById(R.id.my_profile_edit_firstName_edit);
            String firstNameError = validator.validateRegionalRequired(firstName.getText().toString(),
                    fieldRequirements.get(firstNameFieldId));
            if (!firstNameError.equals(FieldValidator.successMessage)) {
                proceedWithSaving = false;
                firstName.setError(firstNameError);
            } else {
                int market_id = AppData.getInteger(ConfigKey.market_id).intValue();
                if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {
                    if(firstName.getText().toString().trim().contains("**")) {
                        customerInfo.setFirstName(rawFirstName);
                    }else{
                        customerInfo.setFirstName(firstName.getText().toString().trim());
                    }
                } else {
                    customerInfo.setFirstName(firstName.getText().toString().trim());
                }
                if (null != firstName.getError()) {
                    firstName.setError(null);
                }
            }
        }


        // Middle name
        int middleNameFieldId = R.id.my_profile_edit_middleName;
        if (isFieldEditable(middleNameFieldId)) {
            EditText middleName = (EditText) findViewById(R.id.my_profile_edit_middleName_edit);
            String middleNameError = validator.validateIfRequiredNotBlankAlt(middleName.getText().toString(), fieldRequirements.get(middleNameFieldId));
            if (middleNameError.equals(FieldValidator.successMessage)) {
                customerInfo.setMiddleName(middleName.getText().toString());
                if (null != middleName.getError()) {
                    middleName.setError(null);
                }
            } else {
                proceedWithSaving = false;
                middleName.setError(middleNameError);
            }
        }

        // Last name
        int lastNameFieldId = R.id.my_profile_edit_lastName;
        if (isFieldEditable(lastNameFieldId)) {
            EditText lastName = (EditText) findViewById(R.id.my_profile_edit_lastName_edit);
            String lastNameError = validator.validateRegionalRequiredAlt(lastName.getText().toString(),
                    fieldRequirements.get(lastNameFieldId));
            if (lastNameError.equals(FieldValidator.successMessage))
             {
                customerInfo.setLastName(lastName.getText().toString());
                if (null != lastName.getError()) {
                    lastName.setError(null);
                }
            } else {
                proceedWithSaving = false;
                lastName.setError(lastNameError);
            }
        }

        // A blank last name is stored as "-" whether or not the field is editable.
        if(StringUtils.isBlank(customerInfo.getLastName())) {
            customerInfo.setLastName("-");
        }

        // Nick name
        int nickNameFieldId = R.id.my_profile_edit_nickName;
        if (isFieldEditable(nickNameFieldId)) {
            EditText nickName = (EditText) findViewById(nickNameFieldId);
            String nickNameError = validator.validateNickName(nickName.getText().toString(), fieldRequirements.get(nickNameFieldId));
            if (nickNameError.equals(FieldValidator.successMessage)) {
                customerInfo.setNickName(nickName.getText().toString());
                if (null != nickName.getError()) {
                    nickName.setError(null);
                }
            } else {
                proceedWithSaving = false;
                nickName.setError(nickNameError);
            }
        }

        // Gender
        int genderFieldId = R.id.my_profile_edit_gender;
        // The gender comes from the tag on the gender text view, which is set only when the user
        // picks from the spinner. With no pick the tag is null and the stored gender is left as it
        // was.
        if (isFieldEditable(genderFieldId)) {
            TextView genderSpinnerView = (TextView) findViewById(R.id.my_profile_gender_text);
            if (genderSpinnerView != null) {
                Object tag = genderSpinnerView.getTag();
                if (tag != null) {
                    String gender = (String) tag;
                    String systemLanguage = LocaleManager.getDefaultLocale().getLanguage();
                    // Outside English the spinner index picks the English label: position 0 gives
                    // "Female", 1 gives "Male", and any other position keeps the tag value.
                    if (!systemLanguage.toLowerCase().equals("en")) {
                        switch (genderIndex) {
                            case 0:
                                gender = "Female";
                                break;
                            case 1:
                                gender = "Male";
                                break;
                        }
                    }
                    if (gender.length() != 0) {
                        CountryDialingCode countryDialingCode = enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
                        // In Korea and Vietnam the "no selection" entries, in English or in either
                        // listed local wording, are saved as an empty gender.
                        if(countryDialingCode == CountryDialingCode.KOREA || countryDialingCode == CountryDialingCode.VIETNAM) {

                            if (gender.contains("Do not specify") || gender.contains("선택 안함") || gender.contains("Không chỉ định")) {
                                customerInfo.setGender("");
                            } else {
                                customerInfo.setGender(gender);
                            }
                        }else{
                            customerInfo.setGender(gender);
                        }
                    }
                }
            }
        }

        // Date of birth
        int dateOfBirthFieldId = R.id.my_profile_edit_dateOfBirth;
        // With data protection on, text that still holds "**" means the masked date was not
        // changed, so rawDateOfBirth is parsed. A new date, such as one from onDateSet, is parsed
        // and also becomes the new rawDateOfBirth.
        if (isFieldEditable(dateOfBirthFieldId)) {
            EditText dateOfBirth = (EditText) findViewById(R.id.my_profile_edit_dateOfBirth_edit);
            String dateOfBirthError = validator.validateIfRequiredNotBlank(dateOfBirth.getText().toString(), fieldRequirements.get(dateOfBirthFieldId));
            if (dateOfBirthError.equals(FieldValidator.successMessage)) {
                Calendar calendar;
                int market_id = AppData.getInteger(ConfigKey.market_id).intValue();
                if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {
                    if(dateOfBirth.getText().toString().contains("**")) {
                        calendar = CalendarUtils.parseDate(rawDateOfBirth);
                    }else{
                        calendar = CalendarUtils.parseDate(rawDateOfBirth = dateOfBirth.getText().toString());
                    }
                } else {
                    calendar = CalendarUtils.parseDate(dateOfBirth.getText().toString());
                }
                customerInfo.setDayOfBirth(CalendarUtils.getDayOfMonth(calendar));
                customerInfo.setMonthOfBirth(CalendarUtils.getMonth(calendar));
                customerInfo.setYearOfBirth(CalendarUtils.getYear(calendar));
                if (null != dateOfBirth.getError()) {
                    dateOfBirth.setError(null);
                }
            } else {
                proceedWithSaving = false;
                dateOfBirth.setError(dateOfBirthError);
            }
        }

        // Phone number
        int defaultPhoneNumberFieldId = R.id.my_profile_edit_defaultPhoneNumber;
        // Cyprus shows the number without its "00357" prefix, so the prefix is added back:
        // "99123456" becomes "0035799123456". In other markets with data protection on, the raw
        // number from load is used and the field text is ignored.
        if (isFieldEditable(defaultPhoneNumberFieldId)) {
            EditText phoneNumber = (EditText) findViewById(R.id.my_profile_edit_contact);
            int market = AppData.getInteger(ConfigKey.market_id);
            String defaultPhone = null;
            if (CountryDialingCode.CYPRUS.getCode() == market) {
                defaultPhone = "00357" +
                        phoneNumber.getText().toString();
            } else {
                int market_id = AppData.getInteger(ConfigKey.market_id).intValue();
                if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {
                    defaultPhone = rawPhoneNumber;
                } else {
                    defaultPhone = phoneNumber.getText().toString();
                }
            }

            String defaultPhoneNumberError = validator.validatePhoneNumber(defaultPhone,
                    fieldRequirements.get(defaultPhoneNumberFieldId));
            if (defaultPhoneNumberError.equals(FieldValidator.successMessage)) {
                customerInfo.setDefaultPhoneNumber(defaultPhone);
                if (null != phoneNumber.getError()) {
                    phoneNumber.setError(null);
                }
            } else {
                proceedWithSaving = false;
                phoneNumber.setError(defaultPhoneNumberError);
            }
        }

        // Ethnicity
        int ethnicityFieldId = R.id.my_profile_edit_ethnicity;
        // Ethnicity is written only after the user picked one in the spinner, since
        // selectedEthnicity stays null until then.
        if (isFieldEditable(ethnicityFieldId) && selectedEthnicity != null) {
            customerInfo.setEthnicity(selectedEthnicity);
        }

        // Preferred language
        int preferredLanguageFieldId = R.id.my_profile_edit_preferred_language;
        // The spinner holds Locale items, and LocaleManager.toLanguageTag turns the selection back
        // into the stored tag format.
        if (isFieldEditable(preferredLanguageFieldId)) {
            Spinner spinner = (Spinner) findViewById(R.id.my_profile_edit_preferred_language_spinner);
            Locale selectedLocale = (Locale) spinner.getSelectedItem();
            customerInfo.setPreferredLanguage(LocaleManager.toLanguageTag(selectedLocale));
        }

        // Preferred notification method
        int preferredNotificationFieldId = R.id.my_profile_edit_preferredNotification;
        // The spinner is read when notification options are displayed, the field is editable, or
        // ECP is on. It is never read while channel verification is on, because reloadView hides
        // it then.
        if ((AppData.getBooleanOrDefault(ConfigKey.notification_options_display, false)
                || isFieldEditable(preferredNotificationFieldId)
                || ecpEnabled)
                && !isNotificationVerificationEnabled()) {
            // Under ECP, the notification spinner holds LabelItem entries from reloadView.
            // Otherwise it holds NotificationChannel wrappers built there from the same labels.
            // The cast must match whichever adapter reloadView set.
            if(ecpEnabled) {
                Spinner spinner = (Spinner) findViewById(R.id.my_profile_edit_notification_spinner);
                LabelItem selectedLabel = (LabelItem) spinner.getSelectedItem();
                customerInfo.setPreferredNotification(selectedLabel.getId());
            } else{
                Spinner spinner = (Spinner) findViewById(R.id.my_profile_edit_notification_spinner);
                NotificationChannel selectedLabel = (NotificationChannel) spinner.getSelectedItem();
                customerInfo.setPreferredNotification(selectedLabel.getChannelType());
            }
        }

        // Email address
        int emailAddressFieldId = R.id.my_profile_edit_emailAddress;
        // Under ECP the email is checked as REQUIRED regardless of its configured rule; otherwise
        // the configured rule applies.
        if (isFieldEditable(emailAddressFieldId) || ecpEnabled) {
            EditText emailAddress = (EditText) findViewById(R.id.my_profile_edit_emailAddress_edit);
            String email = emailAddress.getText().toString();
            FieldVisibility emailVisibiity = fieldRequirements.get(emailAddressFieldId);

            String emailAddressError = "";
            if(ecpEnabled) {
                emailAddressError = validator.validateIfRequiredEmail(email, FieldVisibility.REQUIRED);
            } else {
                emailAddressError = validator.validateIfRequiredEmail(email, emailVisibiity);
            }

            if (emailAddressError.equals(FieldValidator.successMessage)) {
                customerInfo.setEmailAddress(emailAddress.getText().toString());
                if (null != emailAddress.getError()) {
                    emailAddress.setError(null);
                }
            } else {
                proceedWithSaving = false;
                emailAddress.setError(emailAddressError);
            }
        }

        // With GDPR on, three opt-in records are built, one per configured option id. A checked
        // box gives an opt-in stamped with the current time, and an unchecked one an opt-out
        // stamped with the current time. The new list replaces the customer's opt-ins.
        if (AppData.getBoolean(ConfigKey.m4d_android_user_gdpr_enabled)) {
            List<CustomerOptin> optins = new ArrayList<>();
            CheckBox gdpr1 = (CheckBox) findViewById(R.id.gdpr_fragment_checkbox_one);
            CustomerOptin optin = new CustomerOptin();
            optin.setOptinId(AppData.getInteger(ConfigKey.gdpr_option_personal_data_usage_id));
            if (gdpr1.isChecked()) {
                optin.setIsOptedin(true);
                optin.setOptinAt(new Date());
            } else {
                optin.setIsOptedin(false);
                optin.setOptoutAt(new Date());

            }
            optins.add(optin);

            CheckBox gdpr2 = (CheckBox) findViewById(R.id.gdpr_fragment_checkbox_two);
            CustomerOptin optin1 = new CustomerOptin();
            optin1.setOptinId(AppData.getInteger(ConfigKey.gdpr_option_receive_offer_id));
            if (gdpr2.isChecked()) {
                optin1.setIsOptedin(true);
                optin1.setOptinAt(new Date());
            } else {
                optin1.setIsOptedin(false);
                optin1.setOptoutAt(new Date());

            }
            optins.add(optin1);

            CheckBox gdpr3 = (CheckBox) findViewById(R.id.gdpr_fragment_checkbox_three);
            CustomerOptin optin2 = new CustomerOptin();
            optin2.setOptinId(AppData.getInteger(ConfigKey.gdpr_option_show_adveritisement_id));
            if (gdpr3.isChecked()) {
                optin2.setIsOptedin(true);
                optin2.setOptinAt(new Date());
            } else {
                optin2.setIsOptedin(false);
                optin2.setOptoutAt(new Date());

            }
            optins.add(optin2);

            customerInfo.setCustomerOptin(optins);
        }
        CountryDialingCode countryDialingCode =
                enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
        // In Korea the first four consent boxes are mandatory. Each unticked one appends its
        // message on a new line and blocks saving, and the collected text is shown in a dialog
        // with a custom title.
        if (countryDialingCode == CountryDialingCode.KOREA) {
            CheckBox korea_checkbox_one = (CheckBox) findViewById(R.id.korea_fragment_checkbox_one);
            CheckBox korea_checkbox_two = (CheckBox) findViewById(R.id.korea_fragment_checkbox_two);
            CheckBox korea_checkbox_three = (CheckBox) findViewById(R.id.korea_fragment_checkbox_three);
            CheckBox korea_checkbox_four = (CheckBox) findViewById(R.id.korea_fragment_checkbox_four);

            String koreaMessage = "";
            if(!korea_checkbox_one.isChecked()) {
                koreaMessage = getString(R.string.profile_termsAndConditions_message);
                proceedWithSaving = false;
            }
            if(!korea_checkbox_two.isChecked()) {
                if(koreaMessage.equals("")) {
                    koreaMessage = getString(R.string.profile_personalDataUse_message);
                }else{
                    koreaMessage = koreaMessage+"\n"+getString(R.string.profile_personalDataUse_message);
                }
                proceedWithSaving = false;
            }
            if(!korea_checkbox_three.isChecked()) {
                if(koreaMessage.equals("")) {
                    koreaMessage = getString(R.string.profile_personalDataUseThirdPartyDisclosure_message);
                }else{
                    koreaMessage = koreaMessage+"\n"+getString(R.string.profile_personalDataUseThirdPartyDisclosure_message);
                }
                proceedWithSaving = false;
            }
            if(!korea_checkbox_four.isChecked()) {
                if(koreaMessage.equals("")) {
                    koreaMessage = getString(R.string.profile_ageFourteenAbove_message);
                }else{
                    koreaMessage = koreaMessage+"\n"+getString(R.string.profile_ageFourteenAbove_message);
                }
                proceedWithSaving = false;
            }

            // With two boxes missing, the dialog text reads: the please-check line, a blank line,
            // then the two consent messages on separate lines.
            if (!koreaMessage.equals("")) {
                if(!proceedWithSaving) {
                    koreaMessage = getString(R.string.profile_pleaseCheck_message)+"\n\n"+koreaMessage;
                    AlertDialog.Builder koreaDialog = createBuilder(ProfileActivity.this, R.style.alertDialogTitleStyle);
                    RelativeLayout dialog_customtitle = (RelativeLayout) View.inflate(this, R.layout.dialog_customtitle,null);
                    TextViewCustomFont title = (TextViewCustomFont)dialog_customtitle.findViewById(R.id.dialog_titlename);
                    title.setVisibility(View.GONE);
                    TextViewCustomFont title1 = (TextViewCustomFont)dialog_customtitle.findViewById(R.id.dialog_titlename_only);
                    title1.setVisibility(View.VISIBLE);
                    title1.setText(getString(R.string.profile_disclamer));
                    title1.setGravity(Gravity.LEFT);
                    ImageView icon = (ImageView)dialog_customtitle.findViewById(R.id.dialog_imageView);
                    icon.setImageResource(R.drawable.informative);
                    LinearLayout headingholder = (LinearLayout)dialog_customtitle.findViewById(R.id.dialog_heading);
                    headingholder.setVisibility(View.VISIBLE);

                    koreaDialog.setCustomTitle(dialog_customtitle);

                    koreaDialog.setMessage(koreaMessage);
                    koreaDialog.setPositiveButton(R.string.ok_button, null);
                    DialogUtils.showNonCancelable(koreaDialog);
                }
            }


            // Every ticked box, mandatory or optional, becomes a content revision with version "1"
            // and one shared acknowledgement time. They are added in the order terms, personal
            // data use, optional data use, third party, age, offers.
            List<ContentRevisions> contentRevisions = new ArrayList<>();
            String submittedDate = FormatUtils.formatIsoDateTime(CalendarUtils.getCalendar().getTime());
            if (korea_checkbox_one.isChecked()){
                ContentRevisions conreviobj = new ContentRevisions();
                conreviobj.setAuditType(ConsentType.TERMS_AND_CONDITIONS.toString());
                conreviobj.setVersion("1");
                conreviobj.setAckDate(submittedDate);
                contentRevisions.add(conreviobj);
            }

            if (korea_checkbox_two.isChecked()){
                ContentRevisions conreviobj = new ContentRevisions();
                conreviobj.setAuditType(ConsentType.PERSONAL_DATA_USE.toString());
                conreviobj.setVersion("1");
                conreviobj.setAckDate(submittedDate);
                contentRevisions.add(conreviobj);
            }

            CheckBox korea_checkbox_five = (CheckBox) findViewById(R.id.korea_fragment_checkbox_five);
            if (korea_checkbox_five.isChecked()){
                ContentRevisions conreviobj = new ContentRevisions();
                conreviobj.setAuditType(ConsentType.PERSONAL_DATA_USE_OPT.toString());
                conreviobj.setVersion("1");
                conreviobj.setAckDate(submittedDate);
                contentRevisions.add(conreviobj);
            }

            if (korea_checkbox_three.isChecked()){
                ContentRevisions conreviobj = new ContentRevisions();
                conreviobj.setAuditType(ConsentType.PERSONAL_DATA_THIRD_PARTY.toString());
                conreviobj.setVersion("1");
                conreviobj.setAckDate(submittedDate);
                contentRevisions.add(conreviobj);
            }
            if (korea_checkbox_four.isChecked()){
                ContentRevisions conreviobj = new ContentRevisions();
                conreviobj.setAuditType(ConsentType.AGE_FOURTEEN_ABOVE.toString());
                conreviobj.setVersion("1");
                conreviobj.setAckDate(submittedDate);
                contentRevisions.add(conreviobj);
            }

            CheckBox korea_checkbox_six = (CheckBox) findViewById(R.id.korea_fragment_checkbox_six);
            if (korea_checkbox_six.isChecked()){
                ContentRevisions conreviobj = new ContentRevisions();
                conreviobj.setAuditType(ConsentType.RECEIVE_OFFERS.toString());
                conreviobj.setVersion("1");
                conreviobj.setAckDate(submittedDate);
                contentRevisions.add(conreviobj);
            }
            customerInfo.setContentRevisions(contentRevisions);
        }else
        {
            // Outside Korea the promotions box is saved when it is editable; when it is not, the
            // box is hidden at this point.
            int receivePromotionsFieldId = R.id.my_profile_edit_receive_promotions;
            CheckBox receivePromotions =
                    (CheckBox) findViewById(receivePromotionsFieldId);

            // If promotions are editable
            if (isFieldEditable(receivePromotionsFieldId)) {
                customerInfo.setReceivePromotions(receivePromotions.isChecked());
            } else {
                receivePromotions.setVisibility(View.GONE);
            }

        }

        if (proceedWithSaving) {

            // PDPA consents are read from the fragment. Without earlier timestamps all three get
            // the new UTC time; otherwise only consents now ticked get it, and an unticked consent
            // keeps its previous time.
            if (pdpaEnabled) {
                BaseConsentFragment fragment =
                        (BaseConsentFragment)
                                getSupportFragmentManager()
                                        .findFragmentById(R.id.pdpa_consents_fragment);
                PrivacyInfo privacyInfo = new PrivacyInfo();
                privacyInfo.setPdpaAuthorization(fragment.isAuthorizationChecked());
                privacyInfo.setPdpaVoice(fragment.isVoiceChecked());
                privacyInfo.setPdpaSMS(fragment.isSmsChecked());

                // The time is taken in UTC with Locale.US, so the stamp does not follow the
                // device's zone or number format.
                String timestamp =
                        FormatUtils.formatIsoDateTimeMillis(
                                Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTime());

                if (pdpaAuthModified == null) {
                    pdpaAuthModified = timestamp;
                    pdpaVoiceModified = timestamp;
                    pdpaSmsModified = timestamp;
                } else {
                    if (fragment.isAuthorizationChecked()) pdpaAuthModified = timestamp;
                    if (fragment.isVoiceChecked()) pdpaVoiceModified = timestamp;
                    if (fragment.isSmsChecked()) pdpaSmsModified = timestamp;
                }

                privacyInfo.setPdpaAuthLastModified(pdpaAuthModified);
                privacyInfo.setPdpaSMSLastModified(pdpaSmsModified);
                privacyInfo.setPdpaVoiceLastModified(pdpaVoiceModified);

                // Local consent state is updated before the request is sent, whatever the
                // request's outcome.
                pdpaAuthorized = fragment.isAuthorizationChecked();
                pdpaVoiceAllowed = fragment.isVoiceChecked();
                pdpaSmsAllowed = fragment.isSmsChecked();

                customerInfo.setPrivacyInfo(privacyInfo);

                saveCustomerInfo(customerInfo);

            } else {
                saveCustomerInfo(customerInfo);
            }
        }

    }
    /**
     * Ticks the three GDPR boxes from the customer's opt-ins by matching each opt-in id to a
     * configured option id. Opt-ins with other ids are ignored, and a box with no matching opt-in
     * keeps its layout state. The default promotions box is hidden because these boxes replace it.
     */
    private void setGdprOptinCheckboxes(CustomerInfo customerInfo){

        if (AppData.getBoolean(ConfigKey.m4d_android_user_gdpr_enabled)) {
            LinearLayout gdprContainer = (LinearLayout) findViewById(R.id.gdpr_container);
            gdprContainer.setVisibility(View.VISIBLE);

            CheckBox defaultReceivePromotions = (CheckBox) findViewById(R.id.my_profile_edit_receive_promotions);
            defaultReceivePromotions.setVisibility(View.GONE);

            CheckBox gdpr1 = (CheckBox) findViewById(R.id.gdpr_fragment_checkbox_one);
            CheckBox gdpr2 = (CheckBox) findViewById(R.id.gdpr_fragment_checkbox_two);
            CheckBox gdpr3 = (CheckBox) findViewById(R.id.gdpr_fragment_checkbox_three);

            int iShowPersonalData = AppData.getInteger(ConfigKey.gdpr_option_personal_data_usage_id).intValue();
            int iOfferNofitications = AppData.getInteger(ConfigKey.gdpr_option_receive_offer_id).intValue();
            int iShowAd = AppData.getInteger(ConfigKey.gdpr_option_show_adveritisement_id).intValue();

            if (customerInfo.getCustomerOptin() != null) {
                for (int j = 0; j < customerInfo.getCustomerOptin().size(); j++) {
                    if (customerInfo.getCustomerOptin().get(j).getOptinId() == iShowPersonalData) {
                        if(customerInfo.getCustomerOptin().get(j).getIsOptedin()) {
                            gdpr1.setChecked(true);
                        }else{
                            gdpr1.setChecked(false);
                        }
                    } else if (customerInfo.getCustomerOptin().get(j).getOptinId() == iOfferNofitications) {
                        if(customerInfo.getCustomerOptin().get(j).getIsOptedin()) {
                            gdpr2.setChecked(true);
                        }else{
                            gdpr2.setChecked(false);
                        }
                    } else if (customerInfo.getCustomerOptin().get(j).getOptinId() == iShowAd) {
                        if(customerInfo.getCustomerOptin().get(j).getIsOptedin()) {
                            gdpr3.setChecked(true);
                        }else{
                            gdpr3.setChecked(false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Shows the Korea consent block. Each link text is built as an underlined part followed by a
     * bold marker, and each link opens openStaticPdpaPage. Click listeners keep the two aggregate
     * boxes consistent with the individual consent boxes.
     */
    private void setupKoreaConsentViews() {

        LinearLayout korea_container = (LinearLayout) findViewById(R.id.korea_container);
        korea_container.setVisibility(View.VISIBLE);

        TextView korea_privacy_link = (TextView) findViewById(R.id.korea_privacy_link);
        int link_color_korea = getResources().getColor(R.color.txt_bg_dark_yellow);
        String link_text_korea = getResources().getString(R.string.Profile_korea_text3);
        int main_color_korea = getResources().getColor(R.color.gray_pdpa_fonts);
        String main_text_korea = getResources().getString(R.string.Profile_korea_text2);
        // Resource colours are inserted into font tags and parsed with Html.fromHtml to give the
        // link and marker their colours.
        korea_privacy_link.setText(Html.fromHtml("<u><font color=" + link_color_korea + ">" + link_text_korea + "</font></u> <b><font color=" + main_color_korea + ">" + main_text_korea + "</font></b>"));
        korea_privacy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStaticPdpaPage("KoreaConsent", getResources().getString(R.string.Profile_korea_cc_text3_title), getResources().getString(R.string.Profile_korea_text3));
            }
        });

        TextView korea_terms_link = (TextView) findViewById(R.id.korea_second_link);
        korea_terms_link.setText(Html.fromHtml("<u><font color=" + getResources().getColor(R.color.txt_bg_dark_yellow) + ">" + getResources().getString(R.string.Profile_korea_text1) + "</font></u> <b><font color=" + getResources().getColor(R.color.gray_pdpa_fonts) + ">" + getResources().getString(R.string.Profile_korea_text2) + "</font></b>"));
        korea_terms_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStaticPdpaPage("KoreaConsent", getResources().getString(R.string.Profile_korea_cc_text1_title), getResources().getString(R.string.Profile_korea_text1));
            }
        });

        TextView korea_privacy_link_thirdparty = (TextView) findViewById(R.id.korea_privacy_link_second_consenttext);
        korea_privacy_link_thirdparty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStaticPdpaPage("KoreaConsent",
                        getResources().getString(R.string.Profile_korea_cc_text1_to_3_title),
                        getResources().getString(R.string.Profile_korea_text1));
            }
        });

        TextView korea_privacy_link1 = (TextView) findViewById(R.id.korea_second_link_second_consenttext);
        korea_privacy_link1.setText(Html.fromHtml("<u><font color=" + getResources().getColor(R.color.txt_bg_dark_yellow) + ">" + getResources().getString(
                R.string.Profile_korea_llawSet1) + "</font></u> <b><font color=" + getResources().getColor(R.color.gray_pdpa_fonts) + ">"
                + getResources().getString(R.string.Profile_korea_text2) + "</font></b>"));
        korea_privacy_link1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStaticPdpaPage("KoreaConsent", getResources().getString(R.string.Profile_korea_cc_text2_title), getResources().getString(R.string.Profile_korea_llawSet1));
            }
        });

        TextView korea_agecheck_text = (TextView) findViewById(R.id.korea_agecheck_text);
        korea_agecheck_text.setText(Html.fromHtml("<font color=" + getResources().getColor(R.color.txt_bg_dark_blue) + ">" + getResources().getString(
                R.string.profile_confirm_text) + "</font> <b><font color=" + getResources().getColor(R.color.gray_pdpa_fonts) + ">" + getResources().getString(
                R.string.Profile_korea_text2) + "</font></b>"));

        TextView korea_mandatory_text = (TextView) findViewById(R.id.protection_consent_mandatory_text);
        korea_mandatory_text.setText(Html.fromHtml("<b><font color=" + getResources().getColor(R.color.gray_pdpa_fonts) + ">" + getResources().getString(
                R.string.Profile_korea_text2) + " </font></b><font color=" + getResources().getColor(R.color.gray_pdpa_fonts) + ">" + getResources().getString(
                R.string.profile_required_text) + "</font>"));

        // Ticking or unticking the all-consent box sets every other consent box to the same state.
        // setChecked fires no OnClickListener, so the cascade stops there.
        allConsentBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllConsentChecked(allConsentBox.isChecked());
            }
        });
        // The PDPA aggregate sets its four children. Unticking it also unticks all-consent;
        // ticking it re-ticks all-consent only if terms and age are already ticked.
        allPdpaBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!allPdpaBox.isChecked()) {
                    allConsentBox.setChecked(false);
                }
                else {
                    allConsentBox.setChecked(isAllOtherChecked());
                }
                setPdpaChecked(allPdpaBox.isChecked());
            }
        });
        // Terms and age are not in the PDPA group, so they only affect the all-consent box.
        termsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!termsBox.isChecked()) {
                    allConsentBox.setChecked(false);
                    allConsentSelected = false;
                }
                else {
                    allConsentBox.setChecked(isAllOtherChecked());
                }
            }
        });
        // Each PDPA child recomputes both aggregates when ticked. The PDPA box is ticked only when
        // all four children are ticked, and all-consent only when age, terms and the PDPA box are
        // then ticked too. Unticking a child clears both aggregates.
        personalDataUseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!personalDataUseBox.isChecked()) {
                    allConsentBox.setChecked(false);
                    allPdpaBox.setChecked(false);
                    allConsentSelected = false;
                    allPdpaSelected = false;
                }
                else {
                    allPdpaBox.setChecked(isAllPdpaChecked());
                    allConsentBox.setChecked(isAllOtherChecked());
                }
            }
        });
        personalDataUseOptBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!personalDataUseOptBox.isChecked()) {
                    allConsentBox.setChecked(false);
                    allPdpaBox.setChecked(false);
                    allConsentSelected = false;
                    allPdpaSelected = false;
                }
                else {
                    allPdpaBox.setChecked(isAllPdpaChecked());
                    allConsentBox.setChecked(isAllOtherChecked());
                }
            }
        });
        thirdPartyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!thirdPartyBox.isChecked()) {
                    allConsentBox.setChecked(false);
                    allPdpaBox.setChecked(false);
                    allConsentSelected = false;
                    allPdpaSelected = false;
                }
                else {
                    allPdpaBox.setChecked(isAllPdpaChecked());
                    allConsentBox.setChecked(isAllOtherChecked());
                }
            }
        });
        ageFourteenBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ageFourteenBox.isChecked()) {
                    allConsentBox.setChecked(false);
                    allConsentSelected = false;
                }
                else {
                    allConsentBox.setChecked(isAllOtherChecked());
                }
            }
        });
        receiveOffersBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!receiveOffersBox.isChecked()) {
                    allConsentBox.setChecked(false);
                    allPdpaBox.setChecked(false);
                    allConsentSelected = false;
                    allPdpaSelected = false;
                }
                else {
                    allPdpaBox.setChecked(isAllPdpaChecked());
                    allConsentBox.setChecked(isAllOtherChecked());
                }
            }
        });

        // The expand and hide buttons swap places and show or hide the optional consent layout.
        final ImageButton buttonExpand = (ImageButton) findViewById(R.id.expand_user);
        final ImageButton buttonHide = (ImageButton) findViewById(R.id.hide_user);
        buttonExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout korea_optconsent_layout
                        = (LinearLayout) findViewById(R.id.korea_optconsent_layout);
                korea_optconsent_layout.setVisibility(View.VISIBLE);
                buttonExpand.setVisibility(View.GONE);
                buttonHide.setVisibility(View.VISIBLE);
            }
        });

        buttonHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout korea_optconsent_layout
                        = (LinearLayout) findViewById(R.id.korea_optconsent_layout);
                korea_optconsent_layout.setVisibility(View.GONE);
                buttonExpand.setVisibility(View.VISIBLE);
                buttonHide.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Shows a non-cancelable alert with a single OK button that dismisses it.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(R.string.myprofile_alert);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }
    /**
     * Drives ECP verification of email or phone in two passes. On the first call with a changed
     * field, the pending flag is stored in preferences and the profile is saved, which restarts
     * the activity. On restart initContent calls this again; with the flag already set it falls to
     * the last branch, clears both flags and shows the verify dialog. With an unchanged field
     * nothing is pending, and the dialog shows straight away.
     */
    private void showVerificationDialog(final int notifType){
        final CustomerInfo customerInfo = CustomerSession.getInstance().getCustomer();
        EditText emailField = (EditText) findViewById(R.id.my_profile_edit_emailAddress_edit);
        EditText mobileField = (EditText) findViewById(R.id.my_profile_edit_contact);

        DebugLogger.debug(getClass(),"[DEBUG] showVerificationDialog my_profile_edit_contact.getText() = "+mobileField.getText());
        DebugLogger.debug(getClass(),"[DEBUG] showVerificationDialog customerInfo.getDefaultPhoneNumber() = "+customerInfo.getDefaultPhoneNumber());
        DebugLogger.debug(getClass(), "[DEBUG] showVerificationDialog my_profile_edit_emailAddress.getText() = " + emailField.getText());
        DebugLogger.debug(getClass(),"[DEBUG] showVerificationDialog customerInfo.getDefaultPhoneNumber() = "+customerInfo.getEmailAddress());

        // A field equal to the stored value is no change. A different value sets the preference
        // and reads it back into the pending flag.
        if(notifType == NotificationChannelCode.EMAIL.getCode() && !emailChangePending){
            if(emailField.getText().toString().equals(customerInfo.getEmailAddress())){
                emailChangePending = false;
            }
            else{
                PreferenceStore.setBoolean(PreferenceStore.PrefKey.ismyprofileemailchanged,true);
                emailChangePending = PreferenceStore.getBoolean(PreferenceStore.PrefKey.ismyprofileemailchanged);
            }
        }
        else if (notifType == NotificationChannelCode.SMS.getCode()&& !mobileChangePending){
            if(mobileField.getText().toString().equals(customerInfo.getDefaultPhoneNumber())) {
                mobileChangePending = false;
            }
            else{
                PreferenceStore.setBoolean(PreferenceStore.PrefKey.ismyprofilemobilechanged,true);
                mobileChangePending = PreferenceStore.getBoolean(PreferenceStore.PrefKey.ismyprofilemobilechanged);
            }
        }
        else{
            // Reached when a change of this type is already pending, or the type is neither email
            // nor SMS; both flags are cleared in preferences and in the fields.
            PreferenceStore.setBoolean(PreferenceStore.PrefKey.ismyprofileemailchanged,false);
            PreferenceStore.setBoolean(PreferenceStore.PrefKey.ismyprofilemobilechanged,false);
            emailChangePending = PreferenceStore.getBoolean(PreferenceStore.PrefKey.ismyprofileemailchanged);
            mobileChangePending = PreferenceStore.getBoolean(PreferenceStore.PrefKey.ismyprofilemobilechanged);
        }
        DebugLogger.debug(getClass(),"[DEBUG] showVerificationDialog mCheckisMobileChanged = "+mobileChangePending);
        DebugLogger.debug(getClass(),"[DEBUG] showVerificationDialog mCheckisEmailChanged = "+emailChangePending);
        // Any pending change means save first; the dialog then comes on the second pass after the
        // restart.
        if(mobileChangePending || emailChangePending){
            validateAndSaveProfile();
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogStyle);
            builder.setCancelable(true);
            if (notifType == NotificationChannelCode.EMAIL.getCode()) {
                builder.setTitle(R.string.verify_email_title);
                builder.setMessage(R.string.verify_email_message);
            } else if (notifType == NotificationChannelCode.SMS.getCode()) {
                builder.setTitle(R.string.verify_sms_title);
                builder.setMessage(R.string.verify_sms_message);
            } else {
                // Channel types other than email and SMS show nothing.
                return;
            }
            builder.setPositiveButton(R.string.verify_btn_verify, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Verify sends a code through openVerifyNotificationChannel; cancel only
                    // closes the dialog.
                    openVerifyNotificationChannel(notifType);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.popup_alert_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Builds a Resources object for the given locale using the current display metrics.
     * Middle-east markets return without doing anything.
     */
    private void applyLocale(Locale locale)  {
        if(MarketUtils.isMiddleEastMarket()) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Configuration conf = new Configuration();
        conf.setToDefaults();
        conf.locale = locale;
        new Resources(getAssets(), dm, conf);
    }

    /**
     * Runs NotificationChannelsSaveTask for the given user name. A non-empty result replaces the
     * channel list in AppData and rebuilds the notification section with reloadView; an empty list
     * changes nothing. Code -1031 shows channel_add_limit, -1011 shows channel_already_exists, and
     * other API errors show their text. Errors that are not ApiException show nothing.
     */
    private void loadNotificationChannels(String userName) {

        ProgressDialogTask progressDialogTask = new ProgressDialogTask<GetNotificationChannelsResponse>(this) {
            @Override
            protected void onResult(Throwable error, GetNotificationChannelsResponse result) {
                if (error != null) {
                    if(error instanceof ApiException){
                        if (((ApiException) error).getCode() == -1031) {
                            Toast.makeText(
                                            ProfileActivity.this.getBaseContext(),
                                            ProfileActivity.this.getString(R.string.channel_add_limit),
                                            Toast.LENGTH_LONG)
                                    .show();
                        } else if (((ApiException) error).getCode() == -1011) {
                            Toast.makeText(ProfileActivity.this.getBaseContext(), ProfileActivity.this.getString(R.string.channel_already_exists), Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(
                                            ProfileActivity.this.getBaseContext(),
                                            StringUtils.getErrorText(error),
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                } else {
                    if(result != null) {
                        // The result's list must be non-null here, because size() is called on it.
                        if (result.getNotificationChannelList().size() > 0) {
                            AppData.getInstance().replaceNotificationChannels(result.getNotificationChannelList());
                            reloadView();
                        }
                    }
                }
            }
        };

        NotificationChannelsSaveTask notifChannelsTask = new NotificationChannelsSaveTask(progressDialogTask);
        TaskRunner.execute(notifChannelsTask, userName);
    }

    /**
     * GONE removes the view from layout as well as hiding it, so surrounding views close the gap.
     */
    private void setViewHidden(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * The view stays visible but takes no input or clicks.
     */
    private void setViewReadOnly(View view) {
        view.setEnabled(false);
        view.setClickable(false);
    }
    
    /**
     * True only when all four PDPA child boxes are ticked; the listeners use it to set allPdpaBox.
     */
    private boolean isAllPdpaChecked() {
        return(  personalDataUseBox.isChecked() &&  personalDataUseOptBox.isChecked() && thirdPartyBox.isChecked()
        &&  receiveOffersBox.isChecked());
    }
    /**
     * True when age, terms and the PDPA aggregate are ticked. Because the listeners keep the
     * aggregate in step with its four children, this stands for all six consents.
     */
    private boolean isAllOtherChecked() {
        return( ageFourteenBox.isChecked() && termsBox.isChecked() && allPdpaBox.isChecked());
    }

    /**
     * Builds a new CustomerInfo that carries each field named below from the given customer; a
     * field not listed here does not reach the request. saveCustomerInfo sends this copy, so
     * nulling its channel list leaves the session customer alone.
     */
    private CustomerInfo copyCustomerInfo(CustomerInfo customer) {
        CustomerInfo copy = new CustomerInfo();
        copy.setUserName(customer.getUserName());
        copy.setPassword(customer.getPassword());
        copy.setTitle(customer.getTitle());
        copy.setFirstName(customer.getFirstName());
        copy.setLastName(customer.getLastName());
        copy.setMiddleName(customer.getMiddleName());
        copy.setNickName(customer.getNickName());
        copy.setDefaultPhoneNumber(customer.getDefaultPhoneNumber());
        copy.setEmailAddress(customer.getEmailAddress());
        copy.setGender(customer.getGender());
        copy.setEthnicity(customer.getEthnicity());
        copy.setPreferredNotification(customer.getPreferredNotification());
        copy.setReceivePromotions(customer.getReceivePromotions());
        copy.setYearOfBirth(customer.getYearOfBirth());
        copy.setMonthOfBirth(customer.getMonthOfBirth());
        copy.setDayOfBirth(customer.getDayOfBirth());
        copy.setUserCategory(customer.getUserCategory());
        copy.setPreferredLanguage(customer.getPreferredLanguage());
        copy.setTimeOfLastAuthentication(customer.getTimeOfLastAuthentication());
        copy.setTouAcceptanceDate(customer.getTouAcceptanceDate());
        copy.setTimeOfLastPasswordChange(customer.getTimeOfLastPasswordChange());
        copy.setPrivacyInfo(customer.getPrivacyInfo());
        copy.setNotificationChannelList(customer.getNotificationChannelList());
        copy.setIsDefaultPhoneNumberVerified(customer.getIsDefaultPhoneNumberVerified());
        copy.setIsEmailAddressVerified(customer.getIsEmailAddressVerified());
        copy.setContentRevisions(customer.getContentRevisions());
        copy.setInvoiceInformation(customer.getInvoiceInformation());
        copy.setCustomerOptin(customer.getCustomerOptin());
        return copy;
    }

    /**
     * When verified, the button becomes a grey "verified" label with a tick, the status text
     * hides, and no listener is attached, so tapping it does nothing. When unverified, the status
     * text shows and the listener starts verification.
     */
    private void setupVerifyButton(Button btn, TextView txt, boolean verified, View.OnClickListener listener){
        if(verified){
            btn.setVisibility(View.VISIBLE);
            btn.setTextAppearance(getBaseContext(), R.style.GreyMyAdressButtonTextStyle);
            btn.setText(getString(R.string.verified));
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick2, 0, 0, 0);
            txt.setVisibility(View.GONE);
        }
        else{
            txt.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(listener);
        }
    }

    /**
     * Returns the gender values matched against the stored gender and saved on pick. For a
     * non-English UI these are "Female" and "Male", plus "do not select" for Vietnam and Korea or
     * "-" for Taiwan. For English they are the list_selectedgender array. A spinner position
     * indexes both this list and the displayed array, so their order must match.
     */
    private ArrayList<String> getGenderOptions() {
        Locale defLocale = getResources().getConfiguration().locale;
        Locale enLocale = new Locale("en", App.getInstance().getCountry());
        applyLocale(enLocale);
        String[] genderArrEnglish = getResources().getStringArray(R.array.list_selectedgender);
        applyLocale(defLocale);
        ArrayList<String> ga = new ArrayList<>();
        String systemLanguage = LocaleManager.getDefaultLocale().getLanguage();
        CountryDialingCode countryDialingCode = enumFromCode(CountryDialingCode.class,
                AppData.getInteger(ConfigKey.market_id));

        if (!systemLanguage.toLowerCase().equals("en")) {
            ga.add("Female");
            ga.add("Male");
            if(countryDialingCode == CountryDialingCode.VIETNAM || countryDialingCode == CountryDialingCode.KOREA)
                ga.add("do not select");

            if(countryDialingCode == CountryDialingCode.TAIWAN)
                ga.add("-");

        } else {
            for (String earrs : genderArrEnglish) {
                ga.add(earrs);
            }
        }
        return ga;
    }


    /**
     * Returns Resources for a copy of the current configuration with its locale replaced, leaving
     * the activity's own configuration unchanged. validateAndSaveProfile uses it to read English
     * titles whatever the UI language is.
     */
    Resources getResourcesFor(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        Configuration newConfiguration = new Configuration(configuration);
        newConfiguration.setLocale(locale);
        Context newContext = context.createConfigurationContext(newConfiguration);
        return newContext.getResources();
    }

    /**
     * Rebuilds the notification section from the session customer. With verification on, it shows
     * the preferred channel's type and value, masked under data protection, in place of the
     * spinner. Under ECP it fills the spinner with LabelItems and guards against unverified
     * choices. Otherwise it fills the spinner with NotificationChannel wrappers.
     */
    public void reloadView() {
        EditText phoneNumber = (EditText) findViewById(R.id.my_profile_edit_contact);

        CustomerInfo customerInfo = CustomerSession.getInstance().getCustomer();

        final Spinner spinner = (Spinner) findViewById(R.id.my_profile_edit_notification_spinner);
        if(isNotificationVerificationEnabled()){
            List<NotificationChannel> notifChannels = getNotificationChannels();
            DebugLogger.debug(getClass(),"reloadView() notifChannels.size() = "+notifChannels.size());
            ((TextView)findViewById(R.id.my_profile_notification_type)).setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            findViewById(R.id.preferredNotification_spacing).setVisibility(View.GONE);
            findViewById(R.id.my_profile_edit_contact_edit_visual).setVisibility(View.VISIBLE);
            findViewById(R.id.my_profile_verification_channel_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.my_profile_channelType).setVisibility(View.VISIBLE);
            findViewById(R.id.my_profile_channelValue).setVisibility(View.VISIBLE);

            // A phone number kept in preferences under pdpamobilenumberchange overrides the field
            // text until saveCustomerInfo clears it.
            String mPendingPhone;
            mPendingPhone = PreferenceStore.getStringOrDefault(
                    PreferenceStore.PrefKey.pdpamobilenumberchange, "");
            if (!mPendingPhone.equals("")) {
                phoneNumber.setText(mPendingPhone);
            }

            // The phone field is read-only while channel verification is on.
            phoneNumber.setEnabled(false);

            TextView channelType = (TextView) findViewById(R.id.my_profile_channelType);
            TextView channelValue = (TextView) findViewById(R.id.my_profile_channelValue);
            // Both texts are cleared first, so the fallback below can tell that no channel
            // matched.
            channelType.setText("");
            channelValue.setText("");

            for(int i = 0; i < notifChannels.size(); i++){


                NotificationChannel ch = notifChannels.get(i);
                DebugLogger.debug(getClass(),"reloadView() ch.getChannelType() = "+ch.getChannelType());
                DebugLogger.debug(getClass(),"reloadView() ch.getChannelValue() = "+ch.getChannelValue());

                // The first channel whose type equals the preferred notification sets both texts,
                // and the loop stops there.
                if(ch.getChannelType() == customerInfo.getPreferredNotification()){
                    String ct, cv;
                    if(ch.getChannelType() == NotificationChannelCode.EMAIL.getCode()){
                        ct = StringUtils.getStringRes(R.string.email);
                        cv = customerInfo.getEmailAddress();
                    }else {
                        ct = StringUtils.getStringRes(R.string.mobile_number);
                        cv = customerInfo.getDefaultPhoneNumber();
                    }
                    channelType.setText(ct);
                    try {
                        if (ch.getChannelType().intValue() == NotificationChannelCode.EMAIL.getCode()) {
                            int iMarketID = AppData.getInteger(ConfigKey.market_id).intValue();
                            if(AppData.getBoolean( ConfigKey.data_protection_enabled)) {
                                // Mask up to the first five characters of the domain before ".com".
                                String strEmail = customerInfo.getEmailAddress();
                                String firstPart = null;
                                String secondPart = null;
                                String thirdPart = null;
                                // An address without "@" or ".com" makes substring throw. The
                                // surrounding catch handles it, and channelValue keeps the empty
                                // text set above.
                                int atSignIndex = strEmail.indexOf("@");
                                int dotComIndex = strEmail.indexOf(".com");
                                firstPart = strEmail.substring(0, atSignIndex + 1);
                                secondPart = strEmail.substring(atSignIndex + 1, dotComIndex);
                                thirdPart = strEmail.substring(dotComIndex);
                                try {
                                    if (secondPart.length() >= 5) {
                                        channelValue.setText(firstPart + maskString(secondPart, 0, 5, '*') + thirdPart);
                                    } else if (secondPart.length() >= 4) {
                                        channelValue.setText(firstPart + maskString(secondPart, 0, 4, '*') + thirdPart);
                                    } else if (secondPart.length() >= 3) {
                                        channelValue.setText(firstPart + maskString(secondPart, 0, 3, '*') + thirdPart);
                                    } else if (secondPart.length() >= 2) {
                                        channelValue.setText(firstPart + maskString(secondPart, 0, 2, '*') + thirdPart);
                                    } else if (secondPart.length() >= 1) {
                                        channelValue.setText(firstPart + maskString(secondPart, 0, 1, '*') + thirdPart);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }else {
                                channelValue.setText(cv);
                            }
                        } else {
                            int iMarketID = AppData.getInteger(ConfigKey.market_id).intValue();
                            if(AppData.getBoolean( ConfigKey.data_protection_enabled)) {
                                try {
                                    // A phone keeps its first four characters and anything after
                                    // the eighth: "12345678" shows "1234****".
                                    channelValue.setText(maskString(cv,4,8,'*'));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                channelValue.setText(cv);
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }

            // If no channel matched, the preferred type and its raw, unmasked value are shown.
            if(channelType.getText().equals("") && channelValue.getText().equals("")){
                String ct, cv;
                if(customerInfo.getPreferredNotification().intValue()==NotificationChannelCode.EMAIL.getCode()){
                    ct = StringUtils.getStringRes(R.string.email);
                    cv = customerInfo.getEmailAddress();
                }else{
                    ct = StringUtils.getStringRes(R.string.mobile_number);
                    cv = customerInfo.getDefaultPhoneNumber();
                }
                channelType.setText(ct);
                channelValue.setText(cv);
            }
        }
        else {
            // Under ECP the spinner gets one LabelItem per configured notification option; spinner
            // and notificationSpinner are the same view found by the same id.
            if (ecpEnabled) {
                DebugLogger.debug(getClass(),"ecpEnabled notifChannels = "+ecpEnabled);
                final List<LabelItem> labels = AppData.getInstance().getNotificationOptions();
                final Spinner notificationSpinner = (Spinner) findViewById(R.id.my_profile_edit_notification_spinner);
                spinner.setAdapter(new TextItemAdapter(this, labels));
                // The type at load is kept, so an unverified choice can be undone and a save can
                // detect a switch.
                originalNotificationType = customerInfo.getPreferredNotification();
                // If several labels share the preferred id, the last match stays selected.
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i).getId() == customerInfo.getPreferredNotification()) {
                        spinner.setSelection(i);
                    }
                }

                final boolean smsVerified = customerInfo.getIsDefaultPhoneNumberVerified();
                final boolean emailVerified = customerInfo.getIsEmailAddressVerified();
                // Picking an unverified email or SMS option moves the selection back to the
                // original type and starts verification instead; verified choices stay selected.
                // For SMS the phone field is validated first, and an invalid number only shows its
                // error.
                notificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (labels.get(position).getId() == NotificationChannelCode.EMAIL.getCode()) {
                            if (!emailVerified) {
                                for (int i = 0; i < labels.size(); i++) {
                                    if ((labels.get(i).getId().intValue() == originalNotificationType)) {
                                        notificationSpinner.setSelection(i);
                                    }
                                }
                                showVerificationDialog(NotificationChannelCode.EMAIL.getCode());
                            }
                        } else if (labels.get(position).getId().intValue() == NotificationChannelCode.SMS.getCode()) {
                            if (!smsVerified) {
                                for (int i = 0; i < labels.size(); i++) {
                                    if ((labels.get(i).getId().intValue() == originalNotificationType)) {
                                        notificationSpinner.setSelection(i);
                                    }
                                }
                                EditText mobileField = (EditText) findViewById(R.id.my_profile_edit_contact);
                                FieldValidator validator = FieldValidator.getInstance();
                                validator.setContext(ProfileActivity.this);
                                String defaultPhoneNumberError = validator.validatePhoneNumber(mobileField.getText().toString(),
                                        fieldRequirements.get(R.id.my_profile_edit_defaultPhoneNumber));
                                if (defaultPhoneNumberError.equals(FieldValidator.successMessage)) {
                                    mobileField.setError(null);
                                    showVerificationDialog(NotificationChannelCode.SMS.getCode());
                                } else {
                                    mobileField.setError(defaultPhoneNumberError);
                                }

                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // do nothing
                    }
                });
            }
            else{
                ((TextView) findViewById(R.id.my_profile_notification_type)).setText(R.string.preferred_notification_channel);
                // Outside ECP each label becomes a NotificationChannel with type = label id and
                // value = label text, so ChannelSpinnerAdapter can show it. validateAndSaveProfile
                // and btnVerifyNotificationChannel cast the selection to NotificationChannel.
                List<LabelItem> labels = AppData.getInstance().getNotificationOptions();
                List<NotificationChannel> labels_ch = new ArrayList<NotificationChannel>();
                for(LabelItem li : labels){
                    NotificationChannel nc = new NotificationChannel();
                    nc.setChannelType(li.getId());
                    nc.setChannelValue(li.getLabel());
                    labels_ch.add(nc);
                }
                spinner.setAdapter(new ChannelSpinnerAdapter(this, labels_ch));

                // Set the option
                for(int i = 0; i < labels_ch.size(); i++){

                    if(labels_ch.get(i).getChannelType() == customerInfo.getPreferredNotification()){
                        spinner.setSelection(i);
                    }

                }
            }
        }
    }
    /**
     * Sets every consent box except all-consent itself. setChecked fires no OnClickListener, so
     * the aggregates are not recomputed by this call.
     */
    public void setAllConsentChecked(boolean checked) {
        termsBox.setChecked(checked);
        allPdpaBox.setChecked(checked);
        personalDataUseBox.setChecked(checked);
        personalDataUseOptBox.setChecked(checked);
        thirdPartyBox.setChecked(checked);
        ageFourteenBox.setChecked(checked);
        receiveOffersBox.setChecked(checked);
    }


    /**
     * Builds the whole screen once. It reads the feature flags, binds the consent boxes and
     * applies each field's visibility rule. It then fills each field from the session customer,
     * masking under data protection, and wires the spinners and listeners. Market-specific blocks
     * follow for Cyprus, Korea, PDPA, ECP and Japan.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.my_profile);
        boolean mEcpEnabled = AppData.getBoolean(ConfigKey.global_alignment_enabled);
        this.ecpEnabled = mEcpEnabled;
        Boolean enabledPdpaSettings = AppData.getBoolean( ConfigKey.pdpa_enabled);
        // A null setting counts as disabled.
        pdpaEnabled = (enabledPdpaSettings != null) && enabledPdpaSettings.equals(Boolean.TRUE);
        allConsentBox = (CheckBox)findViewById(R.id.korea_fragment_confirm);
        termsBox = (CheckBox)findViewById(R.id.korea_fragment_checkbox_one);
        allPdpaBox = (CheckBox)findViewById(R.id.korea_fragment_checkbox_pdpa);
        personalDataUseBox = (CheckBox)findViewById(R.id.korea_fragment_checkbox_two);
        personalDataUseOptBox = (CheckBox)findViewById(R.id.korea_fragment_checkbox_five);
        thirdPartyBox = (CheckBox)findViewById(R.id.korea_fragment_checkbox_three);
        receiveOffersBox = (CheckBox)findViewById(R.id.korea_fragment_checkbox_six);
        ageFourteenBox = (CheckBox)findViewById(R.id.korea_fragment_checkbox_four);

        // The openScreen event goes to the Tag Manager data layer only when no containers are
        // present; when they are, onResumeContent tracks the screen view instead.
        if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && (!AnalyticsTracker.getInstance().isContainersPresent())) {
            TagManager tagManager = TagManager.getInstance(this);
            DataLayer dataLayer = tagManager.getDataLayer();
            dataLayer.pushEvent("openScreen",
                    DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
                            "loginStatus", CustomerService.getInstance().getLoginStatus(),
                            "screenName", "ProfileScreen"));
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getString(R.string.profile_title);
        getActionBar().setTitle(StringUtils.upperCaseBoldText(title));
        // Clears DISPLAY_SHOW_HOME, so the action bar shows only the up arrow and the title.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);


        CustomerInfo customerInfo = CustomerSession.getInstance().getCustomer();
        // Channels are requested at once. When they arrive, reloadView runs again with the fresh
        // list.
        loadNotificationChannels(customerInfo.getUserName());
        Map<String, FieldVisibility> altItems = AppData.getInstance().getAltItemsByKey();
        fieldRequirements = new SparseArray<FieldVisibility>();

        boolean mchange_notif_password_enabled = AppData.getBooleanOrDefault(
                ConfigKey.notification_options_display, false);
        // For each configured key, the edit view is "my_profile_edit_" + key and the display view
        // is "my_profile_" + key, so key "firstName" maps to my_profile_edit_firstName. Only keys
        // that have an existing edit view enter fieldRequirements.
        for (String key : altItems.keySet()) {
            FieldVisibility rule = altItems.get(key);
            int id = getResources().getIdentifier("my_profile_edit_" + key, "id", getPackageName());
            int idNoEdit = getResources().getIdentifier("my_profile_" + key, "id", getPackageName());
            View view = findViewById(id);
            View viewNoEdit = findViewById(idNoEdit);
            if (view != null) {
                fieldRequirements.put(id, rule);
                // The preferred notification view ignores its rule: it is enabled when
                // notification options are displayed or ECP is on, and hidden otherwise.
                if (key.equalsIgnoreCase("preferredNotification")) {
                    if (mchange_notif_password_enabled || mEcpEnabled) {
                        view.setEnabled(true);
                    } else {
                        setViewHidden(view);
                    }
                } else if (rule == FieldVisibility.READ) setViewReadOnly(view);
                else if (rule == FieldVisibility.OPTIONAL || rule == FieldVisibility.REQUIRED)
                    view.setEnabled(true);
                else if (rule == FieldVisibility.HIDDEN) setViewHidden(view);
            }
            if (viewNoEdit != null) {
                if (key.equalsIgnoreCase("preferredNotification")) {
                    if (mchange_notif_password_enabled || mEcpEnabled) {
                        viewNoEdit.setEnabled(true);
                    } else {
                        setViewHidden(viewNoEdit);
                    }
                } else if (rule == FieldVisibility.READ) setViewReadOnly(viewNoEdit);
                else if (rule == FieldVisibility.OPTIONAL || rule == FieldVisibility.REQUIRED)
                    viewNoEdit.setEnabled(true);
                else if (rule == FieldVisibility.HIDDEN) setViewHidden(viewNoEdit);
            }
        }

        String title2 = customerInfo.getTitle();
        String[] titles = this.getResources().getStringArray(
                R.array.array_title);
        List<String> list = new ArrayList<String>();
        int selection = 0;

        // Turns the stored title into its display text. "title_mr" is looked up as is, "-" becomes
        // the no-selection text, and "Mr." becomes "title_mr" by dropping dots and lowercasing.
        // Angle brackets are then stripped and the result matched case-insensitively against
        // array_title; with no match the selection stays at 0. Without a stored title the spinner
        // gets no adapter.
        if (title2 != null) {
            if (title2.contains("title_")) title2 = getStringByName(title2.toLowerCase());
            else if (title2.equals("-")) title2 = getString(R.string.profile_no_selection);
            else title2 = getStringByName("title_" + title2.replace(".", "").toLowerCase());
            if (title2 == null) title2 = "";

            title2 = title2.replace("<", "").replace(">", "");

            for (int i = 0; i < titles.length; i++) {
                String str = titles[i];
                if (title2.equalsIgnoreCase(str)) {
                    selection = i;
                }
                list.add(str);
            }

            Spinner spin = (Spinner) findViewById(R.id.my_profile_edit_title_spinner);
            // A blank first entry is hidden in the drop-down by returning a zero-height, gone
            // TextView for it; a non-blank first entry is shown normally.
            spin.setAdapter(new TextSpinnerAdapter(getBaseContext(), list){
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view;
                    if (position == 0) {
                        if (StringUtils.isBlank(((TextView)super.getDropDownView(0, null, parent)).getText().toString())) {
                            TextView tv = new TextView(getContext());
                            view = tv;
                            tv.setHeight(0);
                            tv.setVisibility(View.GONE);
                        } else {
                            view = super.getDropDownView(position, null, parent);
                        }
                    } else {
                        view = super.getDropDownView(position, null, parent);
                    }

                    parent.setVerticalScrollBarEnabled(false);
                    return view;
                }
            });
            spin.setSelection(selection);
        }

        TextView textView = (TextView) findViewById(R.id.my_profile_disclaimer_details);
        boolean emailMessageEnable = AppData.getBoolean(ConfigKey.email_disclaimer_message_enable);
        boolean notificationVerificationEnabled = AppData.getBoolean(ConfigKey.notification_verification_enabled);
        // The disclaimer stays only when both the email disclaimer and channel verification are
        // on.
        if (!(emailMessageEnable && notificationVerificationEnabled)) {
            textView.setVisibility(View.GONE);
        }

        EditText firstNameEditText = (EditText) findViewById(R.id.my_profile_edit_firstName_edit);
        int market_id = AppData.getInteger(ConfigKey.market_id).intValue();

        // Data protection shows the first name as its first letter, five asterisks and its last
        // letter, so "Abcdef" becomes "A*****f"; a one-letter name is shown unchanged. The raw
        // name is kept for saving, and the stored first name must be non-null here.
        if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {
            rawFirstName = customerInfo.getFirstName();
            if(customerInfo.getFirstName().length()>1) {
                firstNameEditText.setText(customerInfo.getFirstName().charAt(0) + "*****" + customerInfo.getFirstName().substring(customerInfo.getFirstName().length() - 1));
            }else{
                firstNameEditText.setText(customerInfo.getFirstName());
            }
        } else {
            firstNameEditText.setText(customerInfo.getFirstName());
        }
        // Each call replaces the field's filter array with forbiddenCharFilter alone.
        firstNameEditText.setFilters(new InputFilter[] { forbiddenCharFilter });

        EditText middleNameEditText = (EditText) findViewById(R.id.my_profile_edit_middleName_edit);
        middleNameEditText.setText(customerInfo.getMiddleName());
        middleNameEditText.setFilters(new InputFilter[] { forbiddenCharFilter });

        EditText lastNameEditText = (EditText) findViewById(R.id.my_profile_edit_lastName_edit);
        lastNameEditText.setText(customerInfo.getLastName());
        lastNameEditText.setFilters(new InputFilter[] { forbiddenCharFilter });

        EditText nickEditNameEditText = (EditText) findViewById(R.id.my_profile_edit_nickName);
        nickEditNameEditText.setText(customerInfo.getNickName());
        nickEditNameEditText.setFilters(new InputFilter[] { forbiddenCharFilter });

        // Under ECP the separate title, name and notification labels are hidden, along with the
        // acceptance and PDPA headings.
        if(mEcpEnabled) {
            ((TextView) findViewById(R.id.my_profile_title_label)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.my_profile_notifications)).setVisibility(View.GONE);

            ((TextView)findViewById(R.id.profile_name)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.profile_Last_name)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.profile_name_label)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.my_profile_edit_nickName_str)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.time_of_acceptance)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.pdpa_title)).setVisibility(View.GONE);
        }

        final EditTextCustomFont phoneNumberEditText = (EditTextCustomFont) findViewById(R.id.my_profile_edit_contact);
        // Uses the phoneNo_length_max_m4d limit, or phoneNo_length_max when that setting is
        // missing.
        ConfigKey phoneMaxLengthKey = ConfigKey.phoneNo_length_max_m4d;
        if (AppData.getInteger(ConfigKey.phoneNo_length_max_m4d) == null) {
            phoneMaxLengthKey = ConfigKey.phoneNo_length_max;
        }
        Integer phoneMaxLength = AppData.getInteger(phoneMaxLengthKey);

        final int market = AppData.getInteger(ConfigKey.market_id);
        // In Cyprus the five-character "00357" prefix is removed from the shown number and drawn
        // as a separate prefix, so the length limit drops by 5: a limit of 13 allows 8 typed
        // digits. A stored number without that prefix leaves the field as laid out.
        if (CountryDialingCode.CYPRUS.getCode() == market) {
            if (customerInfo.getDefaultPhoneNumber().startsWith("00357")) {
                phoneNumberEditText.setText(customerInfo.getDefaultPhoneNumber().substring(5));
            }
            phoneMaxLength = phoneMaxLength.intValue() - 5;
            phoneNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneMaxLength)});
            phoneNumberEditText.setPrefix("00357");
            phoneNumberEditText.setPrefixVisible(true);

        } else {
            // Elsewhere, data protection masks the fifth to eighth characters of the number, and
            // the raw number is kept for saving.
            if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {
                try {
                    rawPhoneNumber = customerInfo.getDefaultPhoneNumber();
                    phoneNumberEditText.setText(maskString(rawPhoneNumber, 4, 8, '*'));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                phoneNumberEditText.setText(customerInfo.getDefaultPhoneNumber());
            }
            phoneNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneMaxLength)});

        }
        savedPhoneNumber = customerInfo.getDefaultPhoneNumber();
        // Under ECP the phone field locks when SMS is the preferred channel, and a verify button
        // is placed beside it. An unverified number can be verified once it passes validation.
        if(mEcpEnabled){


            if(customerInfo.getPreferredNotification().intValue() == NotificationChannelCode.SMS.getCode()){
                phoneNumberEditText.setEnabled(false);
            }
            final Button mobileButton = (Button) findViewById(R.id.my_profile_btn_contact);
            final TextView mobileTextView = (TextView) findViewById(R.id.my_profile_status_contact);


            // LEFT_OF and START_OF are both set, so the field ends at the button in left-to-right
            // and right-to-left layouts.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) phoneNumberEditText.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.my_profile_btn_contact);
            params.addRule(RelativeLayout.START_OF, R.id.my_profile_btn_contact);
            phoneNumberEditText.setLayoutParams(params);

            setupVerifyButton(mobileButton, mobileTextView, customerInfo.getIsDefaultPhoneNumberVerified(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLogger.debug(getClass(),"ecpEnabled = my_profile_btn_contact");
                    EditText mobileField = (EditText) findViewById(R.id.my_profile_edit_contact);
                    FieldValidator validator = FieldValidator.getInstance();
                    validator.setContext(ProfileActivity.this);
                    String defaultPhoneNumberError = validator.validatePhoneNumber(mobileField.getText().toString(),
                            fieldRequirements.get(R.id.my_profile_edit_defaultPhoneNumber));
                    if (defaultPhoneNumberError.equals(FieldValidator.successMessage)) {
                        mobileField.setError(null);
                        showVerificationDialog(NotificationChannelCode.SMS.getCode());
                    } else {
                        mobileField.setError(defaultPhoneNumberError);
                    }
                }
            });

        }

        // Focusing an empty field fills in "00973" in Bahrain, or shows the prefix in Cyprus.
        // Leaving an empty field in Cyprus hides that prefix again.
        phoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneNumberEditText.getText().toString().isEmpty() && CountryDialingCode.BAHRAIN.getCode() == market) {
                        phoneNumberEditText.setText("00973");
                    } else if (phoneNumberEditText.getText().toString().isEmpty() && CountryDialingCode.CYPRUS.getCode() == market) {
                        phoneNumberEditText.setPrefixVisible(true);
                    }
                } else {
                    if (phoneNumberEditText.getText().toString().isEmpty() && CountryDialingCode.CYPRUS.getCode() == market) {
                        phoneNumberEditText.setPrefixVisible(false);
                    }
                }

            }
        });
        // currentPhoneNumber takes the shown text, with "00357" put back in front in Cyprus.
        if (CountryDialingCode.CYPRUS.getCode() == market) {
            currentPhoneNumber = "00357" + phoneNumberEditText.getText().toString();
        } else {
            currentPhoneNumber = phoneNumberEditText.getText().toString();
        }


        EditText emailAddressEditText = (EditText) findViewById(R.id.my_profile_edit_emailAddress_edit);
        if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {
            // Mask up to the first five characters of the domain name, keep the top-level domain.
            try {
                String strEmail = customerInfo.getEmailAddress();
                String firstPart = null;
                String secondPart = null;
                String thirdPart = null;
                String[] restructLastPart = strEmail.split("@");
                String[] restructSecondPart = restructLastPart[1].split("\\.");
                int lastIndex = restructSecondPart.length-1;
                String lastResult = "."+restructSecondPart[lastIndex];
                secondPart = restructLastPart[1].substring(0, restructLastPart[1].indexOf(lastResult));
                int index = strEmail.indexOf("@");
                firstPart = strEmail.substring(0, index + 1);
                thirdPart = lastResult;
                try {
                    if (secondPart.length() >= 5) {
                        emailAddressEditText.setText(firstPart + maskString(secondPart, 0, 5, '*') + thirdPart);
                    } else if (secondPart.length() >= 4) {
                        emailAddressEditText.setText(firstPart + maskString(secondPart, 0, 4, '*') + thirdPart);
                    } else if (secondPart.length() >= 3) {
                        emailAddressEditText.setText(firstPart + maskString(secondPart, 0, 3, '*') + thirdPart);
                    } else if (secondPart.length() >= 2) {
                        emailAddressEditText.setText(firstPart + maskString(secondPart, 0, 2, '*') + thirdPart);
                    } else if (secondPart.length() >= 1) {
                        emailAddressEditText.setText(firstPart + maskString(secondPart, 0, 1, '*') + thirdPart);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
        {
            emailAddressEditText.setText(customerInfo.getEmailAddress());
        }
        // The stored email is recorded for the change check in saveCustomerInfo.
        savedEmailAddress = customerInfo.getEmailAddress();
        // Outside ECP the email is read-only. Under ECP it locks only when email is the preferred
        // channel, and a verify button is added as for the phone.
        if(!mEcpEnabled) {
            emailAddressEditText.setEnabled(false);
        }else{
            if(customerInfo.getPreferredNotification().intValue() == NotificationChannelCode.EMAIL.getCode()){
                emailAddressEditText.setEnabled(false);
            }
            final Button emailButton = (Button) findViewById(R.id.my_profile_btn_email);
            final TextView emailTextView = (TextView) findViewById(R.id.my_profile_status_email);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emailAddressEditText.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.my_profile_btn_email);
            params.addRule(RelativeLayout.START_OF, R.id.my_profile_btn_email);
            emailAddressEditText.setLayoutParams(params);

            setupVerifyButton(emailButton, emailTextView, customerInfo.getIsEmailAddressVerified(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLogger.debug(getClass(),"ecpEnabled = my_profile_btn_email");

                    showVerificationDialog(NotificationChannelCode.EMAIL.getCode());
                }
            });

        }
        emailAddressEditText.setFilters(new InputFilter[] { forbiddenCharFilter });


        // A missing email or phone opens a blocking alert. Only one alert is shown, and a missing
        // email takes precedence.
        if (StringUtils.isBlank(customerInfo.getEmailAddress())) {
            emailAddressEditText.setError(getString(R.string.CustomerDetails_emailAddress_error));
            showErrorDialog(getResources().getString(R.string.profile_alert_email));

        } else if (StringUtils.isBlank(customerInfo.getDefaultPhoneNumber())) {
            phoneNumberEditText.setError(getString(R.string.profile_alert_mobile));
            showErrorDialog(getResources().getString(R.string.profile_alert_mobile));
        }
        CountryDialingCode countryDialingCode =
                enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
        String gender = customerInfo.getGender();

        // genderArr holds the displayed, localized labels and ga the values matched and saved; a
        // spinner position indexes both lists.
        final String[] genderArr = this.getResources().getStringArray(R.array.list_selectedgender);
        final List<String> ga = getGenderOptions();

        // The default is the last option. A stored gender that matches a ga entry
        // case-insensitively selects that position. Taiwan with no gender matches the no-selection
        // text, and Vietnam with no gender keeps the last position.
        int selectedIndex = ga.size() - 1;
        if (gender == null && countryDialingCode == CountryDialingCode.TAIWAN) {
            gender = getString(R.string.profile_no_selection);
        }
        DebugLogger.debug(getClass(), "gender profile = " + gender);
        for (int i = 0; i < ga.size(); i++) {
            if (gender != null && gender.length() != 0 && ga.get(i).equalsIgnoreCase(gender)) {
                selectedIndex = i;
                break;
            }
        }

        if (gender == null && countryDialingCode == CountryDialingCode.VIETNAM) {
            selectedIndex = ga.size() - 1;
        }

        final Spinner spinner = (Spinner) findViewById(R.id.my_profile_edit_gender_spinner);
        final TextSpinnerAdapter adapter = new TextSpinnerAdapter(this, Arrays.asList(genderArr));
        spinner.setAdapter(adapter);

        final TextView genderSpinnerView = (TextView) findViewById(R.id.my_profile_gender_text);
        genderSpinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick();
            }
        });
        // The text view, not the spinner, shows the current value. An empty gender, or a Vietnam
        // customer with none, shows the select prompt; Taiwan with none shows the no-selection
        // text.
        if (gender != null) {
            if (gender.equals("")) {
                genderSpinnerView.setText(StringUtils.getStringRes(R.string.my_order_select));
            } else {
                genderSpinnerView.setText(gender);
            }
        } else if (gender == null && countryDialingCode == CountryDialingCode.VIETNAM) {
            genderSpinnerView.setText(StringUtils.getStringRes(R.string.my_order_select));
        }

        if(gender == null && countryDialingCode == CountryDialingCode.TAIWAN) {
            genderSpinnerView.setText(R.string.profile_no_selection);
        }
        // The first onItemSelected after the listener is attached is swallowed, so the text and
        // tag change only on later user picks; genderIndex is recorded either way.
        genderSpinnerInitializing = true;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (genderSpinnerInitializing)
                    genderSpinnerInitializing = false;
                else {
                    adapter.setShowHint(false);
                    genderSpinnerView.setText(genderArr[position]);
                    genderSpinnerView.setTag(ga.get(position));
                }
                genderIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With no gender outside Vietnam, the hint shows and the selection is left alone;
        // otherwise the matched position is selected.
        if ((gender == null || gender.length() == 0) && countryDialingCode != CountryDialingCode.VIETNAM) {
            adapter.setShowHint(true);
        } else {
            spinner.setSelection(selectedIndex);
        }


        List<String> listEthnicity = new ArrayList<String>();
        String[] arriEthnicity = this.getResources().getStringArray(R.array.list_selectedethnicity);
        for (String earrs : arriEthnicity) {
            listEthnicity.add(earrs);
        }
        final Spinner spinnerEthnicity = (Spinner) findViewById(R.id.my_profile_edit_ethnicity_spinner);
        final TextSpinnerAdapter spinnerAdapterEthnicity = new TextSpinnerAdapter(this, listEthnicity);
        spinnerEthnicity.setAdapter(spinnerAdapterEthnicity);
        // The ethnicity spinner starts with an empty hint, and a stored value replaces the hint
        // text below.
        spinnerAdapterEthnicity.setHint(true, "");
        ethnicitySpinnerInitializing = true;

        if (spinnerAdapterEthnicity.getCount() > 0) {
            // maps the localized ethnicity labels to the values stored for the customer
            final Map<String, String> myMap = new HashMap<String, String>();

            // Keys are the localized labels and values the English text saved for the customer;
            // the key set is used for lookups in both directions.
            myMap.put(getResources().getString(R.string.ethnicity_local_arab), "Local Arab");
            myMap.put(getResources().getString(R.string.ethnicity_expatriate_arab), "Arab Expat");
            myMap.put(getResources().getString(R.string.ethnicity_asian), "Asian");
            myMap.put(getResources().getString(R.string.ethnicity_others), "others");

            // In Arabic the stored English value is mapped back to its localized label for the
            // hint; in any other language the stored value is shown as it is.
            if (customerInfo.getEthnicity() != null) {
                // check if current device language is arabic
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    for (Map.Entry<String, String> entry : myMap.entrySet()) {
                        if (entry.getValue().equals(customerInfo.getEthnicity())) {
                            String key = entry.getKey();
                            spinnerAdapterEthnicity.setHint(true, key);
                            break;
                        }
                    }
                } else {
                    spinnerAdapterEthnicity.setHint(true, customerInfo.getEthnicity());
                }
            }

            spinnerEthnicity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // After setup, a pick clears the hint and stores the picked label. In Arabic
                    // the label is replaced by its English value from myMap; elsewhere the label
                    // itself is saved.
                    if (ethnicitySpinnerInitializing)
                        ethnicitySpinnerInitializing = false;
                    else {
                        spinnerAdapterEthnicity.setHint(false, "");

                        // get spinner selected item
                        selectedEthnicity = (String) spinnerAdapterEthnicity.getItem(position);

                        // check if current device language is arabic
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            Iterator<String> it = myMap.keySet().iterator();

                            while (it.hasNext()) {
                                String key = it.next();

                                if (key.equals(selectedEthnicity)) {
                                    selectedEthnicity = (String) myMap.get(key);
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });

        }


        EditText dateOfBirth = (EditText) findViewById(R.id.my_profile_edit_dateOfBirth_edit);
        if (customerInfo.getYearOfBirth() != null) {
            // The birth date is built from the stored year, month and day, and only when a year
            // exists.
            Calendar date = CalendarUtils.createDate(customerInfo.getYearOfBirth(),
                    customerInfo.getMonthOfBirth(), customerInfo.getDayOfBirth());
            if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {

                rawDateOfBirth = FormatUtils.formatDate(date.getTime());
                String strBirthDay = FormatUtils.formatDate(date.getTime());
                // Keeps characters 0 to 4, masks 5 and 6, keeps 7, masks 8 and 9 and keeps the
                // rest, so the formatted date must be at least ten characters long. A
                // ten-character "ABCDEFGHIJ" would show "ABCDE**H**". The unmasked text goes to
                // rawDateOfBirth.
                dateOfBirth.setText(strBirthDay.substring(0, 5) + "**" + strBirthDay.substring(7, 8) + "**" + strBirthDay.substring(10));

            } else {
                dateOfBirth.setText(FormatUtils.formatDate(date.getTime()));
            }
        }

        // supported_languages is a ";"-separated list of tags, and each is split into language and
        // country, so every tag needs both parts. The spinner selects the entry equal to the
        // stored preferred language and stays at 0 otherwise.
        String[] locales = AppData.getSetting(ConfigKey.supported_languages).split(";");
        String preferredLanguage = customerInfo.getPreferredLanguage();
        int selectedLocale = 0;
        boolean localeSet = false;

        List<Locale> l = new ArrayList<Locale>();
        for (int i = 0; i < locales.length; ++i) {
            String locale = locales[i];
            String[] sa = LocaleManager.splitLocaleTag(locale);
            l.add(new Locale(sa[0], sa[1]));
            if (locale.equals(preferredLanguage)) {
                selectedLocale = i;
                localeSet = true;
            }
        }

        Spinner preferredLanguageSpinner =
                (Spinner) findViewById(R.id.my_profile_edit_preferred_language_spinner);
        LocaleAdapter localeAdapter = new LocaleAdapter(this, l);
        preferredLanguageSpinner.setAdapter(localeAdapter);
        if (localeSet) preferredLanguageSpinner.setSelection(selectedLocale);

        // The caret hides when the language spinner is gone or its field rule is HIDDEN.
        if (preferredLanguageSpinner.getVisibility() == View.GONE ||
                fieldRequirements.get(R.id.my_profile_edit_preferred_language)
                        == FieldVisibility.HIDDEN) {
            findViewById(R.id.my_profile_preferred_language_caret).setVisibility(View.GONE);
        }

        CheckBox receivePromotions =
                (CheckBox) findViewById(R.id.my_profile_edit_receive_promotions);
        receivePromotions.setChecked(customerInfo.getReceivePromotions());
        CountryDialingCode marketLayout =
                enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));

        // The promotions header follows the box's visibility, but is forced visible when
        // notification options are displayed or ECP is on.
        if (receivePromotions.getVisibility() == View.GONE) {
            ((TextView)findViewById(R.id.promotions_header)).setVisibility(View.GONE);
        }
        if(mchange_notif_password_enabled || mEcpEnabled){
            ((TextView)findViewById(R.id.promotions_header)).setVisibility(View.VISIBLE);
        }

        TextView strMaskedEmail = (TextView) findViewById(R.id.my_profile_change_notif_masked_email);
        // The masked email in the change-notification caution uses the same ".com" split as
        // reloadView; without data protection the user name is shown instead.
        if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {

            String firstPart = null;
            String secondPart = null;
            String thirdPart = null;
            String strEmail = customerInfo.getEmailAddress();
            try {
                int atSignIndex = strEmail.indexOf("@");
                int dotComIndex = strEmail.indexOf(".com");
                firstPart = strEmail.substring(0, atSignIndex + 1);
                secondPart = strEmail.substring(atSignIndex + 1, dotComIndex);
                thirdPart = strEmail.substring(dotComIndex);
                if (secondPart.length() >= 5) {
                    strMaskedEmail.setText(firstPart + maskString(secondPart, 0, 5, '*') + thirdPart);
                } else if (secondPart.length() >= 4) {
                    strMaskedEmail.setText(firstPart + maskString(secondPart, 0, 4, '*') + thirdPart);
                } else if (secondPart.length() >= 3) {
                    strMaskedEmail.setText(firstPart + maskString(secondPart, 0, 3, '*') + thirdPart);
                } else if (secondPart.length() >= 2) {
                    strMaskedEmail.setText(firstPart + maskString(secondPart, 0, 2, '*') + thirdPart);
                } else if (secondPart.length() >= 1) {
                    strMaskedEmail.setText(firstPart + maskString(secondPart, 0, 1, '*') + thirdPart);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            strMaskedEmail.setText(customerInfo.getUserName());
        }

        String strDeregistrationLink = AppData.getSetting(ConfigKey.mobile_deregistration_link);

        // With no deregistration link, the deregister banner is hidden.
        if (StringUtils.isBlank(strDeregistrationLink)) {
            ((TextView)findViewById(R.id.my_profile_deregister_banner)).setVisibility(View.GONE);
        }


        if (countryDialingCode == CountryDialingCode.CYPRUS) {
            setGdprOptinCheckboxes(customerInfo);
        }

        // In Korea the promotions box gives way to the Korea consent block, whose boxes are ticked
        // from the customer's content revisions.
        if (countryDialingCode==CountryDialingCode.KOREA) {
            // set korea checkbox
            receivePromotions.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.promotions_header)).setVisibility(View.VISIBLE);

            setupKoreaConsentViews();

            if(customerInfo.getContentRevisions() != null) {
                int count = 0;
                int countcb = 0;
                // Each revision ticks its box. count covers all six types and countcb the four
                // PDPA types, so a full set gives 6 and 4 and ticks both aggregates. A repeated
                // audit type counts again, and an unknown type counts nowhere.
                for (ContentRevisions contentRevisions : customerInfo.getContentRevisions()) {
                    if (!contentRevisions.getAuditType().equals(ConsentType.TERMS_AND_CONDITIONS.toString())) {
                        if (contentRevisions.getAuditType().equals(ConsentType.PERSONAL_DATA_USE.toString())) {
                            personalDataUseBox.setChecked(true);
                            count++;
                            countcb++;
                        } else if (contentRevisions.getAuditType().equals(ConsentType.PERSONAL_DATA_USE_OPT
                                .toString())) {

                            personalDataUseOptBox.setChecked(true);
                            count++;
                            countcb++;

                        } else if (contentRevisions.getAuditType().equals(ConsentType.PERSONAL_DATA_THIRD_PARTY
                                .toString())) {

                            thirdPartyBox.setChecked(true);
                            count++;
                            countcb++;

                        } else if (contentRevisions.getAuditType().equals(ConsentType.AGE_FOURTEEN_ABOVE.toString())) {

                            ageFourteenBox.setChecked(true);
                            count++;

                        } else if (contentRevisions.getAuditType().equals(ConsentType.RECEIVE_OFFERS.toString())) {

                            receiveOffersBox.setChecked(true);
                            count++;
                            countcb++;

                        }

                    }
                    else{
                        termsBox.setChecked(true);
                        count++;
                    }
                }
                if(countcb == 4){
                    allPdpaBox.setChecked(true);
                    allPdpaSelected = true;
                }
                if(count == 6){
                    allConsentBox.setChecked(true);
                    allConsentSelected = true;
                    allPdpaSelected = true;
                }
                DebugLogger.debug(getClass(),"counttotal cb = "+count);
                DebugLogger.debug(getClass(),"counttotal cbconstent = "+countcb);
            }
        }

        // The fragment gets the phone number (the stored one if the field was empty), the stored
        // consents, and a watcher that passes on every edit of the phone field. Local consent
        // state and timestamps are loaded, and the section starts outside edit mode.
        if (pdpaEnabled) {
            final BaseConsentFragment fragment =
                    (BaseConsentFragment)
                            getSupportFragmentManager()
                                    .findFragmentById(R.id.pdpa_consents_fragment);
            if (currentPhoneNumber.equals("")) {
                currentPhoneNumber = savedPhoneNumber;
            }
            fragment.setPhoneNumber(currentPhoneNumber);
            PrivacyInfo pdpaObj = customerInfo.getPrivacyInfo();
            if (pdpaObj != null) {
                fragment.setAuthorizationChecked(pdpaObj.isPdpaAuthorization());
                fragment.setVoiceChecked(pdpaObj.isPdpaVoice());
                fragment.setSmsChecked(pdpaObj.isPdpaSMS());
            }

            DebugLogger.debug(getClass(),"[DEBUG] mEnablePdpa mCurrentPhoneNumber= "+currentPhoneNumber);



            phoneNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    fragment.setPhoneNumber(s.toString());
                }
            });

            if (pdpaObj != null) {
                pdpaAuthorized = pdpaObj.isPdpaAuthorization();
                pdpaVoiceAllowed = pdpaObj.isPdpaVoice();
                pdpaSmsAllowed = pdpaObj.isPdpaSMS();

                pdpaAuthModified = pdpaObj.getPdpaAuthLastModified();
                pdpaVoiceModified = pdpaObj.getPdpaVoiceLastModified();
                pdpaSmsModified = pdpaObj.getPdpaSMSLastModified();
            }

            exitEditMode();
        }

        // A pending email change resumes email verification first; otherwise a pending phone
        // change resumes SMS verification. This is the second pass described at
        // showVerificationDialog.
        if (mEcpEnabled) {
            emailChangePending = PreferenceStore.getBoolean(PreferenceStore.PrefKey.ismyprofileemailchanged);
            mobileChangePending = PreferenceStore.getBoolean(PreferenceStore.PrefKey.ismyprofilemobilechanged);

            if (emailChangePending || mobileChangePending) {
                if (emailChangePending) {
                    showVerificationDialog(NotificationChannelCode.EMAIL.getCode());
                } else if (mobileChangePending) {
                    showVerificationDialog(NotificationChannelCode.SMS.getCode());
                }
            }
        }

        // Adjust the first name layout for the Japan market
        if (marketLayout == CountryDialingCode.JAPAN) {
            // setMargins takes pixels, so the 5 does not scale with screen density.
            EditText first_name = (EditText) findViewById(R.id.my_profile_edit_firstName_edit);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) first_name.getLayoutParams();
            params.setMargins(0, 5, 0, 0);
            first_name.setLayoutParams(params);
            // 8388611 is Gravity.START
            first_name.setGravity(8388611);
            // 5 is View.TEXT_ALIGNMENT_VIEW_START
            first_name.setTextAlignment(5);
        }
    }

    /**
     * Sets the four PDPA child boxes only; the caller handles the aggregate boxes.
     */
    public void setPdpaChecked(boolean checked) {
        personalDataUseBox.setChecked(checked);
        personalDataUseOptBox.setChecked(checked);
        thirdPartyBox.setChecked(checked);
        receiveOffersBox.setChecked(checked);
    }

    /**
     * Opens ViewStaticPdpaPageActivity with the three values under the extras AuditType, Url and
     * AuditHeader. The Korea links pass "KoreaConsent", a title string and the link text.
     */
    protected void openStaticPdpaPage(String AuditType, String Url,
                                      String AuditHeader) {

        Intent intent = new Intent(getApplicationContext(),
                ViewStaticPdpaPageActivity.class);
        intent.putExtra("AuditType", AuditType);
        intent.putExtra("Url", Url);
        intent.putExtra("AuditHeader", AuditHeader);
        this.startActivity(intent);
    }

    /**
     * Rebuilds the notification section on every resume. The screen view is tracked only when Tag
     * Manager containers are present, the case the data-layer event in initContent skips.
     */
    @Override
    protected void onResumeContent() {
        reloadView();
        if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
            AnalyticsTracker.getInstance().trackScreenView("My Profile");
        }
    }

    /**
     * Sends a verification code for the channel type with SendVerificationCodeTask. On success it
     * opens VerifyNotificationChannelActivity with the type under CHANNEL_ID; on error it shows
     * the error text.
     */
    public void openVerifyNotificationChannel(final int channelType) {
        ProgressDialogTask progressDialogTask =
                new ProgressDialogTask<Void>(this) {
                    @Override
                    protected void onResult(Throwable error, Void result) {
                        if (error != null) {
                            Toast.makeText(ProfileActivity.this, StringUtils.getErrorText(error),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(ProfileActivity.this.getBaseContext(),VerifyNotificationChannelActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra(ParamKey.CHANNEL_ID.name(), channelType);
                            ProfileActivity.this.startActivity(intent);
                        }
                    }
                };

        new SendVerificationCodeTask(progressDialogTask).execute(new Integer[]{Integer.valueOf(channelType)});
    }


    /**
     * Opens the change-password screen without a transition animation.
     */
    public void btnChangePasswordOnClick(View v) {
        Intent intent = new Intent(getBaseContext(), ChangePasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Builds the deregistration dialog's icon and title. In Cyprus it defers to the order check,
     * which fills in the rest. Other markets show the warning straight away, and its negative
     * button logs out and opens the deregistration link.
     */
    public void btnDeregisterOnClick(View v) {
        final CountryDialingCode countryDialingCode = enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
        deregisterDialog = createBuilder(this, R.style.alertDialogStyle);

        deregisterDialog.setIcon(R.drawable.informative);
        deregisterDialog.setTitle(getString(R.string.myprofile_dereg_title));
        if (countryDialingCode == CountryDialingCode.CYPRUS) {
            checkOrdersBeforeDeregister();
        } else {
            deregisterDialog.setMessage(getString(R.string.deregister_warning_description));
            deregisterDialog.setNegativeButton(getString(R.string.deregister_warning_deregister_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String link = AppData.getSetting(ConfigKey.mobile_deregistration_link);
                    CustomerService.getInstance().logout();
                    IntentLauncher.openUrlAndFinish(ProfileActivity.this, link, true);
                }
            });
            deregisterDialog.setPositiveButton(getString(R.string.deregister_warning_cancel_button), null);
            if (!isFinishing()) {
                DialogUtils.showNonCancelable(deregisterDialog);
            }

        }

    }

    /**
     * Requests a code for the selected channel only when it is neither verified nor expired. The
     * cast needs the spinner to hold NotificationChannel items, as reloadView sets outside ECP.
     * Success opens the verify screen with the channel type and finishes this activity.
     */
    public void btnVerifyNotificationChannel(View v) {
        Spinner spinner = (Spinner) findViewById(R.id.my_profile_edit_notification_spinner);
        final NotificationChannel channel = (NotificationChannel) spinner.getSelectedItem();
        if (channel != null && !channel.getVerified() && !channel.getExpired()) {
            ProgressDialogTask verifyNotificationChannelTask = new ProgressDialogTask<Void>(this) {
                @Override
                protected void onResult(Throwable error, Void result) {
                    if (error == null) {
                        Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.verification_email_success), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(ProfileActivity.this,
                                VerifyNotificationChannelActivity.class);
                        intent.putExtra(ParamKey.CHANNEL_ID.name(), channel.getChannelType());
                        ProfileActivity.this.startActivity(intent);
                        ProfileActivity.this.finish();
                    } else {
                        Toast.makeText(ProfileActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                    }
                }
            };
            new RequestVerificationCodeTask(verifyNotificationChannelTask, channel.getChannelId().intValue()).execute();
        }
    }

    /**
     * Opens EditDetailsActivity for the email channel; phoneEditClick does the same for SMS.
     */
    public void emailEditClick(View v) {
        Intent intent = new Intent(this, EditDetailsActivity.class);
        intent.putExtra("type", NotificationChannelCode.EMAIL.getCode());
        startActivity(intent);
    }

    public void notificationNextClick(View v) {
        CustomerInfo ci = CustomerSession.getInstance().getCustomer();
        Intent intent = new Intent(this, NotificationListActivity.class);

        List<NotificationChannel> notifChannels = getNotificationChannels();
        DebugLogger.debug(getClass(),"[DEBUG] notificationNextClick notifChannels = "+notifChannels);
        String[] cls = new String[notifChannels.size()];
        for(int i = 0; i < cls.length; i++){
            String cl = notifChannels.get(i).getChannelType() == NotificationChannelCode.EMAIL.getCode() ?
                    NotificationChannelCode.EMAIL.toString() : NotificationChannelCode.SMS.toString();
            cl += ": " + notifChannels.get(i).getChannelValue();
            cls[i] = cl;
        }
        intent.putExtra("channels", cls);

        String emailValue = ((EditText) findViewById(R.id.my_profile_edit_emailAddress_edit)).getText().toString();
        intent.putExtra("EMAIL_VALUE", ci.getEmailAddress());
        String phoneValue;
        EditText phoneEditText = (EditText) findViewById(R.id.my_profile_edit_contact);
        if(Boolean.valueOf( AppData.getBooleanOrDefault(ConfigKey.pdpa_enabled, false))){
            if(ci.getDefaultPhoneNumber().equals(phoneEditText.getText().toString())){
                phoneValue = phoneEditText.getText().toString();
            }

        }else {
            phoneValue = phoneEditText.getText().toString();
        }
        intent.putExtra("SMS_VALUE", ci.getDefaultPhoneNumber());
        DebugLogger.debug(getClass(),"[DEBUG] NotificationListActivity notifChannels = "+notifChannels);
        startActivity(intent);
    }

    /**
     * When the checkmandatoryfield preference is "true", back goes home. Otherwise, under ECP a
     * missing email or phone reopens the profile and a complete profile goes home; outside ECP the
     * activity simply finishes.
     */
    @Override
    public void onBackPressed() {
        String checkError = PreferenceStore.getStringOrDefault(
                PreferenceStore.PrefKey.checkmandatoryfield, "");

        if (!checkError.equals("true")) {
            if (ecpEnabled) {
                CustomerInfo mCustomerInfo = CustomerSession.getInstance().getCustomer();
                if(StringUtils.isBlank(mCustomerInfo.getEmailAddress())) {
                    IntentLauncher.openProfile(this);
                }
                else if(StringUtils.isBlank(mCustomerInfo.getDefaultPhoneNumber())) {
                    IntentLauncher.openProfile(this);
                }
                else{
                    IntentLauncher.openHome(this);
                }
            }
            else{
                this.finish();
            }
        }
        else
        {
            IntentLauncher.openHome(this);
        }
    }

    /**
     * Under PDPA only the title item, which enters edit mode, starts visible; otherwise only the
     * submit item. Both titles get the condensed font either way, and on API 17 and below a plain
     * condensed title is also set on the visible item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.profile, menu);
        if (pdpaEnabled) {
            menu.findItem(R.id.action_profile_submit).setVisible(false);
            menu.findItem(R.id.action_profile_title).setVisible(true);

            // change font of menu item
            String editText = getString(R.string.myDetails);
            String editText1 = getString(R.string.addresslist_edit);

            menu.findItem(R.id.action_profile_title).setTitle(StringUtils.condensedFontText(editText));
            menu.findItem(R.id.action_profile_submit).setTitle(StringUtils.condensedFontText(editText1));

        } else {
            menu.findItem(R.id.action_profile_submit).setVisible(true);
            menu.findItem(R.id.action_profile_title).setVisible(false);

            // change font of menu item
            String editText = getString(R.string.myDetails);
            String editText1 = getString(R.string.addresslist_edit);

            menu.findItem(R.id.action_profile_title).setTitle(StringUtils.condensedFontText(editText));
            menu.findItem(R.id.action_profile_submit).setTitle(StringUtils.condensedFontText(editText1));
        }

        // set options menu text
        if (Build.VERSION.SDK_INT <= 17) {
            if (pdpaEnabled) {
                menu.findItem(R.id.action_profile_submit).setVisible(false);
                menu.findItem(R.id.action_profile_title).setVisible(true);
                menu.findItem(R.id.action_profile_title).setTitleCondensed(getString(R.string.myDetails));
            } else {
                menu.findItem(R.id.action_profile_submit).setVisible(true);
                menu.findItem(R.id.action_profile_title).setVisible(false);
                menu.findItem(R.id.action_profile_submit).setTitleCondensed(getString(R.string.addresslist_edit));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Under PDPA the submit item saves and returns to view mode, and the title item enters edit
     * mode; each one swaps which item shows. Without PDPA only submit, which saves, is handled.
     * Home follows the same rules as onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (pdpaEnabled) {
            if (id == android.R.id.home) {
                String checkError = PreferenceStore.getStringOrDefault(
                        PreferenceStore.PrefKey.checkmandatoryfield, "");
                DebugLogger.debug(getClass(),"checkErrorImmediateOrder onOptionsItemSelected: " + checkError);

                if (!checkError.equals("true")) {
                    if (ecpEnabled) {
                        CustomerInfo mCustomerInfo = CustomerSession.getInstance().getCustomer();
                        if(StringUtils.isBlank(mCustomerInfo.getEmailAddress())) {
                            IntentLauncher.openProfile(this);
                        }
                        else if(StringUtils.isBlank(mCustomerInfo.getDefaultPhoneNumber())) {
                            IntentLauncher.openProfile(this);
                        }
                        else{
                            IntentLauncher.openHome(this);
                        }
                    }
                    else{
                        this.finish();
                    }
                } else {

                    IntentLauncher.openHome(this);
                }
                return true;
            } else if (id == R.id.action_profile_submit) {
                editMode = false;
                optionsMenu.findItem(R.id.action_profile_submit).setVisible(false);
                optionsMenu.findItem(R.id.action_profile_title).setVisible(true);
                exitEditMode();
                validateAndSaveProfile();
                return true;
            } else if (id == R.id.action_profile_title) {
                editMode = true;
                optionsMenu.findItem(R.id.action_profile_submit).setVisible(true);
                optionsMenu.findItem(R.id.action_profile_title).setVisible(false);
                enterEditMode();
                return true;
            }
        } else {
            if (id == android.R.id.home) {
                String checkError = PreferenceStore.getStringOrDefault(
                        PreferenceStore.PrefKey.checkmandatoryfield, "");
                DebugLogger.debug(getClass(),"checkErrorImmediateOrder onOptionsItemSelected: " + checkError);

                if (checkError != null) {

                    if (!checkError.equals("true")) {
                        if (ecpEnabled) {
                            CustomerInfo mCustomerInfo = CustomerSession.getInstance().getCustomer();
                            if(StringUtils.isBlank(mCustomerInfo.getEmailAddress())) {
                                IntentLauncher.openProfile(this);
                            }
                            else if(StringUtils.isBlank(mCustomerInfo.getDefaultPhoneNumber())) {
                                IntentLauncher.openProfile(this);
                            }
                            else{
                                IntentLauncher.openHome(this);
                            }
                        }
                        else{
                            this.finish();
                        }
                    } else {
                        IntentLauncher.openHome(this);
                    }
                } else {
                    IntentLauncher.openHome(this);
                }

                return true;
            } else if (id == R.id.action_profile_submit) {
                validateAndSaveProfile();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the menu consistent with editMode each time it is prepared, but only under PDPA;
     * without PDPA the items keep the visibility they were given.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemEdit = menu.findItem(R.id.action_profile_submit);
        MenuItem itemDone = menu.findItem(R.id.action_profile_title);
        if (pdpaEnabled) {
            if (editMode) {
                itemDone.setVisible(false);
                itemEdit.setVisible(true);
            } else {
                itemDone.setVisible(true);
                itemEdit.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Opens EditDetailsActivity for the SMS channel.
     */
    public void phoneEditClick(View v) {
        Intent intent = new Intent(this, EditDetailsActivity.class);
        intent.putExtra("type", NotificationChannelCode.SMS.getCode());
        startActivity(intent);
    }

    /**
     * Enters edit mode and shows the submit item in place of the title item; before the menu
     * exists, only the layout changes.
     */
    public void profile1BtnClick(View v) {
        enterEditMode();
        if (optionsMenu != null) {
            MenuItem itemEdit = optionsMenu.findItem(R.id.action_profile_submit);
            MenuItem itemDone = optionsMenu.findItem(R.id.action_profile_title);
            itemEdit.setVisible(true);
            itemDone.setVisible(false);
        }
    }

    /**
     * Saves the profile in both cases; under PDPA the menu first switches back to the title item.
     */
    public void profileBtnClick(View v) {
        if (pdpaEnabled) {
            if (optionsMenu != null) {
                MenuItem itemEdit = optionsMenu.findItem(R.id.action_profile_submit);
                MenuItem itemDone = optionsMenu.findItem(R.id.action_profile_title);
                itemEdit.setVisible(false);
                itemDone.setVisible(true);
            }
            validateAndSaveProfile();
        }
        else {
            validateAndSaveProfile();
        }
    }

    /**
     * Opens a date picker whose earliest day comes from createDate(1900, 0, 1) and whose latest is
     * today minus the market's age limit, at 00:00:00. With a limit of 18, today's date 18 years
     * back is the latest pickable day. South Africa returns without a picker.
     */
    public void showDatePickerDialog(View v) {
        final Calendar minimumDate = CalendarUtils.createDate(1900, 0, 1);
        Calendar maximumDate = CalendarUtils.getCalendar();
        int maximumAge;
        CountryDialingCode countryDialingCode = enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
        switch (countryDialingCode) {
            case CYPRUS:
                maximumAge = CountryLimit.CYPRUS.getCode();
                break;
            case SINGAPORE:
                maximumAge = CountryLimit.SINGAPORE.getCode();
                break;
            case VIETNAM:
                maximumAge = CountryLimit.VIETNAM.getCode();
                break;
            case EGYPT:
                maximumAge = CountryLimit.EGYPT.getCode();
                break;
            case BAHRAIN:
                maximumAge = CountryLimit.BAHRAIN.getCode();
                break;
            case JORDAN:
                maximumAge = CountryLimit.JORDAN.getCode();
                break;
            case TAIWAN:
                maximumAge = CountryLimit.TAIWAN.getCode();
                break;
            case SOUTH_AFRICA:
                return;
            default:
                // Markets not listed use a 14-year limit.
                maximumAge = 14;
        }
        maximumDate.set(Calendar.YEAR, maximumDate.get(Calendar.YEAR) - maximumAge);
        maximumDate.set(Calendar.HOUR_OF_DAY, 0);
        maximumDate.set(Calendar.MINUTE, 0);
        maximumDate.set(Calendar.SECOND, 0);

        int year = maximumDate.get(Calendar.YEAR);
        int month = maximumDate.get(Calendar.MONTH);
        int day = maximumDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialogFragment = new DatePickerDialog(this, R.style.alertDialogStyle, this, year, month, day);

        EditText dateOfBirth = (EditText) findViewById(R.id.my_profile_edit_dateOfBirth_edit);
        String dateText;
        int market_id = AppData.getInteger(ConfigKey.market_id).intValue();
        if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {
            dateText = rawDateOfBirth;
        } else {
            dateText = dateOfBirth.getText().toString();
        }
        // An existing birth date (the raw one under data protection, the field text otherwise)
        // moves the picker to that day. The month is lowered by one because DatePicker counts
        // months from 0.
        if (dateText != null && dateText.length() > 0) {
            Calendar date = CalendarUtils.parseDate(dateText);
            day = CalendarUtils.getDayOfMonth(date);
            month = CalendarUtils.getMonth(date) - 1;
            year = CalendarUtils.getYear(date);
            dialogFragment.getDatePicker().updateDate(year, month, day);
        }

        dialogFragment.setCancelable(true);
        dialogFragment.setCanceledOnTouchOutside(true);
        dialogFragment.setTitle(getString(R.string.date_picker_title));
        dialogFragment.getDatePicker().setMinDate(minimumDate.getTimeInMillis());
        dialogFragment.getDatePicker().setMaxDate(maximumDate.getTimeInMillis());
        // Not shown while the activity is finishing.
        if (!isFinishing()) {
            DialogUtils.showWithButtonStyle(dialogFragment);
        }
    }

    /**
     * Takes the picked date, truncates it to midnight and writes it formatted into the field,
     * clearing any validation error. The new text has no "**", so validateAndSaveProfile parses it
     * rather than rawDateOfBirth.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar date = CalendarUtils.createCalendar(year, month, day);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        EditText dateOfBirth = (EditText) findViewById(R.id.my_profile_edit_dateOfBirth_edit);
        dateOfBirth.setText(FormatUtils.formatDate(date.getTime()));
        dateOfBirth.setError(null);
    }
}
