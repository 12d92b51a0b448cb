/*
 * Lets the customer change the password. initContent shows the password rules from market
 * configuration and caps the input lengths, and btnSavePasswordOnClick validates the three fields
 * and submits the new one through StoreValueTask. Checks run in a fixed order: empty fields,
 * current password against the stored decrypted one, new equal to current, confirmation mismatch,
 * then FieldValidator's rules. On success the customer is logged out and the home screen opened;
 * on failure the error text is shown in a toast.
 */
package sg.com.brabera.mcdonalds.activity.preferences;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import address.format.CustomerService;

import app.config.AppData;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.tasks.ProgressDialogTask;
import app.tasks.StoreValueTask;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * Change password screen
 */
public class ChangePasswordActivity extends AppActivity {

    /**
     * The three fields are looked up in initContent and read by the save handler, so initContent
     * must run first.
     */
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    /**
     * Resolved from market_id and used only to choose the arguments for the restrictions text.
     */
    private MarketUtils.CountryDialingCode market;

    @Override
    protected void initContent(final Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_change_password);

        // The data layer event is pushed only when no containers are present; onResumeContent
        // tracks the screen in the other case.
        if( AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && ! AnalyticsTracker.getInstance().isContainersPresent()) {
            final DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
            dataLayer.pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(), "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "ChangePasswordScreen"));
        }

        // Set title and back route
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        final TextView passwordRestrictions = (TextView) findViewById(ViewIds.password_restrictions);
        // The settings are read as strings for display and may be null; defaults are substituted
        // below.
        final String minimumlength = AppData.getSetting(MarketUtils.ConfigKey.password_length_min);
        final String maximumlength = AppData.getSetting(MarketUtils.ConfigKey.password_length_max);
        final String minUppercase = AppData.getSetting(MarketUtils.ConfigKey.password_uppercase_min);
        final String minDigit = AppData.getSetting(MarketUtils.ConfigKey.password_digit_min);
        final String minLowercase = AppData.getSetting(MarketUtils.ConfigKey.password_lowercase_min);

        currentPasswordField = (EditText) findViewById(ViewIds.current_password);
        newPasswordField = (EditText) findViewById(ViewIds.new_password);
        confirmPasswordField = (EditText) findViewById(ViewIds.confirm_new_password);

        // Apply maximum character length input filter
        int maxAllowedPasswordLength = AppData.getInteger(MarketUtils.ConfigKey.password_length_max);
        // The length filter applies only when the configured maximum is positive, so a missing or
        // zero value leaves the fields unbounded; a maximum of 20 stops each field at 20
        // characters.
        if( maxAllowedPasswordLength > 0 ) {
            // setFilters replaces any filters already on the field.
            currentPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxAllowedPasswordLength)});
            newPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxAllowedPasswordLength)});
            confirmPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxAllowedPasswordLength)});
        }

        // Null settings fall back to 1 uppercase letter, 0 minimum length, 0 maximum length and 0
        // digits; minLowercase has no fallback.
        final String S_minUppercase = minUppercase == null ? "1" : minUppercase;
        final String S_minimumlength = minimumlength == null ? "0" : minimumlength;
        final String S_maximumlength = maximumlength == null ? "0" : maximumlength;
        final String S_minDigit = minDigit == null ? "0" : minDigit;
        market = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(MarketUtils.ConfigKey.market_id));
        // Every branch uses the same format string, so only the argument order changes: Malaysia
        // and Bahrain pass min, max, uppercase and digits, Korea passes min, uppercase, lowercase
        // and digits, and other markets pass min, max and digits.
        if (market == MarketUtils.CountryDialingCode.MALAYSIA) {
            passwordRestrictions.setText(getString(StringIds.password_restrictions_format, S_minimumlength, S_maximumlength, S_minUppercase, S_minDigit));
        } else if (market == MarketUtils.CountryDialingCode.BAHRAIN) {
            passwordRestrictions.setText(getString(StringIds.password_restrictions_format, S_minimumlength, S_maximumlength, S_minUppercase, S_minDigit));
        } else if (market == MarketUtils.CountryDialingCode.KOREA) {
            passwordRestrictions.setText(getString(StringIds.password_restrictions_format, S_minimumlength, S_minUppercase, minLowercase, S_minDigit));
        } else {
            passwordRestrictions.setText(getString(StringIds.password_restrictions_format, S_minimumlength, S_maximumlength, S_minDigit));
        }

        //Custom validation watchers for each field depending on required field behaviour
        if (AppData.getBooleanOrDefault(MarketUtils.ConfigKey.password_live_validation_enabled, false)) {
            StringUtils.addValidationWatcher(currentPasswordField, this, null);
            StringUtils.addValidationWatcher(newPasswordField, this, null);
            StringUtils.addValidationWatcher(confirmPasswordField, this, newPasswordField);
        }
    }

    @Override
    protected void onResumeContent() {
        // Track screen view
        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) &&  AnalyticsTracker.getInstance().isContainersPresent()) {
            AnalyticsTracker.getInstance().trackScreenView("Change Password");
        }
    }

    /**
     * Validates the entered passwords and, when they are valid, submits the new password.
     *
     * @param view the clicked button
     */
    public void btnSavePasswordOnClick(final View view) {
        // The keyboard is hidden before the fields are read and errors are shown.
        hideKeyboard();
        final String currentPassword = currentPasswordField.getText().toString();
        final String newPassword = newPasswordField.getText().toString();
        final String confirmnewPassword = confirmPasswordField.getText().toString();

        // Each empty field gets its error at once, but the chain below moves focus only to the
        // first empty field in on-screen order.
        if (currentPassword.isEmpty()) {
            currentPasswordField.setError(getString(StringIds.error_current_password));
        }

        if (newPassword.isEmpty()) {
            newPasswordField.setError(getString(StringIds.error_new_password_empty));
        }

        if (confirmnewPassword.isEmpty()) {
            confirmPasswordField.setError(getString(StringIds.error_confirm_password_empty));
        }

        // Validate password
        if (currentPassword.isEmpty()) {
            currentPasswordField.requestFocus();
        } else if (newPassword.isEmpty()) {
            newPasswordField.requestFocus();
        } else if ( confirmnewPassword.isEmpty()) {
            confirmPasswordField.requestFocus();
        } else if (!currentPassword.equals(PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.password))) {
            currentPasswordField.setError(getString(StringIds.error_current_password));
            currentPasswordField.requestFocus();
        } else if (currentPassword.equals(newPassword)) {
            newPasswordField.setError(getString(StringIds.error_new_password_same));
            newPasswordField.requestFocus();
        } else if (!newPassword.equals(confirmnewPassword)) {
            confirmPasswordField.setError(getString(StringIds.error_password_mismatch));
        } else {
            // validatePassword returns FieldValidator.successMessage when the rules pass,
            // otherwise error text that is set on both new-password fields.
            final String validationResult = FieldValidator.getInstance().validatePassword(newPassword);
            if (validationResult.equals(FieldValidator.successMessage)) {
                newPasswordField.setError(null);
                confirmPasswordField.setError(null);

                if (validationResult.equals(FieldValidator.successMessage)) {
                    // StoreValueTask reports through the ProgressDialogTask's onResult, where
                    // problem is non-null on failure.
                    final AsyncTask<String, Void, Void> task = new StoreValueTask(new ProgressDialogTask<Void>(this) {
                        @Override
                        protected void onResult(final Throwable problem, final Void result) {
                            if (problem != null) {
                                Toast.makeText(ChangePasswordActivity.this, StringUtils.getErrorText(problem), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ChangePasswordActivity.this, getString(StringIds.password_change_success), Toast.LENGTH_LONG).show();
                                // After a successful change the session is ended and the home
                                // screen opened.
                                CustomerService.getInstance().logout();
                                IntentLauncher.openHome(getActivity());
                            }
                        }
                    });
                    // The new password is the task's only parameter.
                    task.execute(newPassword);
                } else {
                    newPasswordField.setError(validationResult);
                    newPasswordField.requestFocus();
                }
            } else {
                newPasswordField.setError(validationResult);
                confirmPasswordField.setError(validationResult);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Inflates the screen's menu; returning true lets it be displayed.
        inflater.inflate(MenuIds.change_password, menu);
        return true;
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
