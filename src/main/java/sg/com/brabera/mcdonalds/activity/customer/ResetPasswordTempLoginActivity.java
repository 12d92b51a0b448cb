/*
 * Lets a customer who is signed in with a temporary password set a new one. initContent builds the
 * password rules text from market config: a list of hints in most markets, or a single length
 * range for CHINA. It also caps how many characters both inputs accept. submitBtnClick checks that
 * the fields match and pass FieldValidator, then resetPassword runs a StoreValueTask; on success
 * the submit panel is swapped for a success panel on the same screen. Leaving through the home
 * button or the up arrow clears the stored password, and the up arrow also clears the username,
 * before opening home.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppData;

import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.tasks.ProgressDialogTask;
import app.tasks.StoreValueTask;

import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * ResetPassword - allow customer to reset his/her password when logged in with the temporary password.
 *
 */
public class ResetPasswordTempLoginActivity extends AppActivity {

    /**
     * These are set in initContent and read in submitBtnClick, so they are null until initContent
     * has run.
     */
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    /**
     * reset password for the customer
     */
    private void resetPassword(String newPassword) {
        ProgressDialogTask<Void> callback = new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void v) {
                // Success does not navigate away: the submit panel is hidden and the success panel
                // shown, and the customer leaves through gotoHomeBtnClick.
                if (error == null) {
                    LinearLayout layoutSubmit = (LinearLayout) findViewById(ViewIds.layout_submit);
                    LinearLayout layoutSuccess = (LinearLayout) findViewById(ViewIds.layout_success);
                    layoutSubmit.setVisibility(View.GONE);
                    layoutSuccess.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getBaseContext(), StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                }
            }
        };

        // The new password is the task's only argument; the result is handled in callback once the
        // task ends.
        TaskRunner.execute(new StoreValueTask(callback), new String[]{newPassword});
    }

    /**
     * clear any password session and go to home page.
     */
    private void leaveToHome() {
        // Only the stored password is cleared here; the username stays unless the caller clears it
        // first.
        PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.password, null);
        IntentLauncher.openHome(this);
    }

    /**
     * initialize the contents
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.reset_password);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The market_id setting is mapped to a CountryDialingCode, which chooses how the rules
        // text is built.
        MarketUtils.CountryDialingCode countryDialingCode = MarketUtils.enumFromCode(
                MarketUtils.CountryDialingCode.class,
                AppData.getInteger(ConfigKey.market_id));

        TextView passwordInstruction = (TextView) findViewById(ViewIds.password_instruction);
        if (countryDialingCode != MarketUtils.CountryDialingCode.CHINA) {
            // The intro comes first, and each hint is appended in this fixed order: digits,
            // lowercase, uppercase, maximum length, minimum length.
            String passwordRestriction = getString(StringIds.password_restriction_intro);
            Integer minLength = AppData.getInteger(ConfigKey.password_length_min);
            Integer maxLength = AppData.getInteger(ConfigKey.password_length_max);
            Integer minUppercase = AppData.getInteger(ConfigKey.password_uppercase_min);
            Integer minLowercase = AppData.getInteger(ConfigKey.password_lowercase_min);
            Integer minDigit = AppData.getInteger(ConfigKey.password_digit_min);

            // The hint is formatted before the checks, which alone decide inclusion. For example,
            // minDigit 2 appends the digit hint filled with 2, while null or 0 skips it, as does a
            // blank localized string.
            String digHint = String.format(getString(StringIds.password_digit_hint), minDigit);
            if (!StringUtils.isBlank(digHint) && minDigit != null && minDigit > 0) {
                passwordRestriction = passwordRestriction + digHint;
            }

            String lowerCaseHint = String.format(getString(StringIds.password_lowercase_hint), minLowercase);
            if (!StringUtils.isBlank(lowerCaseHint) && minLowercase != null && minLowercase > 0) {
                passwordRestriction = passwordRestriction + lowerCaseHint;
            }

            String upperCaseHint = String.format(getString(StringIds.password_uppercase_hint), minUppercase);
            if (!StringUtils.isBlank(upperCaseHint) && minUppercase != null && minUppercase > 0) {
                passwordRestriction = passwordRestriction + upperCaseHint;
            }
            String limitHint = String.format(getString(StringIds.password_max_length_hint), maxLength);
            if (!StringUtils.isBlank(limitHint) && maxLength != null && maxLength > 0) {
                passwordRestriction = passwordRestriction + limitHint;
            }

            String charHint = String.format(getString(StringIds.password_min_length_hint), minLength);
            if (!StringUtils.isBlank(charHint) && minLength != null && minLength > 0) {
                passwordRestriction = passwordRestriction + charHint;
            }

            passwordInstruction.setText(passwordRestriction);
        } else { 
            // The CHINA branch sets a text only when both the minimum and maximum are configured;
            // otherwise the layout's own text stays.
            Integer minLength = AppData.getInteger(ConfigKey.password_length_min);
            Integer maxLength = AppData.getInteger(ConfigKey.password_length_max);
            if (minLength != null && maxLength != null) {
                String passwordRestriction = StringUtils.getStringFormatted(StringIds.password_length_range, minLength, maxLength);
                passwordInstruction.setText(passwordRestriction);
            }
        }
        // The instruction is made visible in both branches, even when the CHINA branch set no
        // text.
        passwordInstruction.setVisibility(View.VISIBLE);

        passwordInput = (EditText) findViewById(ViewIds.new_password);
        confirmPasswordInput = (EditText) findViewById(ViewIds.confirm_password);

        // The length cap is set only for a positive maximum. For example, with 12 the inputs
        // refuse a 13th character. setFilters replaces any filters already on the fields.
        Integer maxPwdLength = AppData.getInteger(ConfigKey.password_length_max);
        if(maxPwdLength != null && maxPwdLength > 0) {
            passwordInput.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxPwdLength)
            });
            confirmPasswordInput.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxPwdLength)
            });
        }
    }

    @Override
    protected void onResumeContent() {
    }

    /**
     * Leaves through leaveToHome, which clears the stored password but keeps the username.
     */
    public void gotoHomeBtnClick(View view) {
        leaveToHome();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow clears the username as well, while leaveToHome clears the password a
            // second time before opening home.
            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username, null);
            PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.password, null);

            leaveToHome();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void submitBtnClick(View view) {
        hideKeyboard();

        String newPassword = passwordInput.getText().toString();
        String confirmedPassword = confirmPasswordInput.getText().toString();

        boolean valid = true;

        FieldValidator validator = FieldValidator.getInstance();
        // On a mismatch, focus moves to the confirm field so the error is shown where the customer
        // types next.
        if (!newPassword.equals(confirmedPassword)) {
            confirmPasswordInput.setError(getString(StringIds.password_mismatch));
            confirmPasswordInput.requestFocus();
            valid = false;
        } else {
            String message = validator.validatePassword(newPassword);
            // Success is detected by equality with FieldValidator.successMessage, so
            // validatePassword must not return null.
            if (message.equals(FieldValidator.successMessage)) {
                passwordInput.setError(null);
                confirmPasswordInput.setError(null);
            } else {
                passwordInput.setError(message);
                confirmPasswordInput.setError(message);
                valid = false;
            }
        }

        // The reset starts only when both checks passed.
        if (valid) {
            resetPassword(newPassword);
        }
    }

}
