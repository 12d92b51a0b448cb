/*
 * Lets a customer who opens a password-reset link choose a new password. initContent reads a
 * username, a second value and a temporary password from the launching Uri, combines the first
 * two, and saves the result and the temporary password with PreferenceStore. It then fills in the
 * password rules text and, if configured, live validation. submitBtnClick checks that the two
 * fields match and pass FieldValidator before resetPassword runs a StoreValueTask. On success a
 * dialog logs the session out and sends the customer to login and then home; on failure a toast
 * shows the error.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import address.format.CustomerService;

import app.config.AppData;

import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import app.tasks.ProgressDialogTask;
import app.tasks.StoreValueTask;

import java.util.List;

import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * ResetPassword - allow customer to reset his/her password
 *
 */
public class ResetPasswordActivity extends AppActivity {
    /**
     * reset password for the customer
     */
    private void resetPassword(String newPassword) {
        // onResult runs after the task finishes, and a null error is the only sign that the store
        // succeeded.
        ProgressDialogTask<Void> callback = new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void v) {
                if (error == null) {
                    showResetSuccessDialog();
                } else {
                    Toast.makeText(getBaseContext(),
                            StringUtils.getErrorText(error), Toast.LENGTH_LONG)
                            .show();
                }
            }
        };

        // The new password is the task's only argument, and the outcome arrives through callback,
        // so the dialog or toast appears after the task ends rather than when this method returns.
        TaskRunner.execute(new StoreValueTask(callback), new String[]{newPassword});
    }

    /**
     * clear any login session and go to home page.
     */
    private void goToLogin() {
        // Logging out before launching means the login screen is opened after the current session
        // has been cleared.
        CustomerService.getInstance().logout();
        IntentLauncher.openLoginThenHome(this);
    }

    /**
     * Show a success dialog when password reset is successful.
     */
    private void showResetSuccessDialog() {
        AlertDialog.Builder alert = DialogUtils.createBuilder(this,
                StyleIds.dialog_theme);
        alert.setIcon(DrawableIds.dialog_icon);
        alert.setTitle(StringIds.reset_password_success_title);
        alert.setMessage(StringIds.reset_password_success_message);
        alert.setPositiveButton(StringIds.reset_password_success_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The single positive button is the only path this dialog offers to the login
                // screen.
                goToLogin();
            }
        });
        AlertDialog dialog = alert.show();
        // The message view is looked up only after show(), because the dialog builds its views
        // when it is shown; the message is then left-aligned.
        TextView textView = (TextView) dialog
                .findViewById(android.R.id.message);
        textView.setGravity(Gravity.LEFT);
        dialog.show();
    }

    /**
     * initialize the contents
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.reset_password);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Clearing only the DISPLAY_SHOW_HOME flag hides the home icon while leaving the up arrow
        // enabled above.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        Intent intent = getIntent();
        Uri data = intent.getData();
        // The activity must be launched with a Uri, since getData() returning null would make this
        // call throw.
        List<String> segments = data.getPathSegments();

        // In the path form the last segment carries all three values joined by "&"; for example
        // "u1=abc&u2=def&u3=ghi" splits into three parts.
        String[] getArr = segments.get(segments.size()-1).split("&");

        String username = "";
        String hash1 = "";
        String tempPassword = "";

        // In the path form the first three characters of each part are dropped, so "u1=abc" yields
        // "abc". At least three parts are needed, otherwise indexing throws.
        if (segments.contains("resetpwd")) {

            for (int i=0; i<getArr.length; i++) {
                username = getArr[0].substring(3);
                hash1 = getArr[1].substring(3);
                tempPassword = getArr[2].substring(3);
            }
        } else {

            // In the query form the first value of each of u1, u2 and u3 is used; a missing
            // parameter gives an empty list, and get(0) throws.
            username = data.getQueryParameters("u1").get(0);
            hash1 = data.getQueryParameters("u2").get(0);
            tempPassword = data.getQueryParameters("u3").get(0);

        }
        // Each of the two values is passed through FormatUtils.rot13 and they are joined with "@".
        // For example, "a" and "b" become rot13("a") + "@" + rot13("b").
        username = FormatUtils.rot13(username) + "@" + FormatUtils.rot13(hash1);

        PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.username,
                username);

        PreferenceStore.setEncryptedString(PreferenceStore.PrefKey.password,
                tempPassword);

        DebugLogger.verbose(getClass(), "ResetPasswordActivity username stored");
        TextView passwordLengthRestriction = (TextView) this
                .findViewById(ViewIds.password_instruction);
        String passwordMinLength = AppData.getSetting(ConfigKey.password_length_min);
        String passwordMaxLength = AppData.getSetting(ConfigKey.password_length_max);
        String digits = AppData.getSetting(ConfigKey.password_digit_min);
        // Missing settings are shown as "0", so the format string always receives three values.
        if (passwordMinLength == null) {
            passwordMinLength = "0";
        }
        if (passwordMaxLength == null) {
            passwordMaxLength = "0";
        }
        if (digits == null) {
            digits = "0";
        }
        // The arguments fill the format in this order: minimum length, maximum length, minimum
        // digits.
        String passwordRestriction = getString(StringIds.password_restriction, passwordMinLength,
                passwordMaxLength, digits);
        passwordLengthRestriction.setText(passwordRestriction);
        // Live validation is added only when the flag is set; an absent flag counts as false.
        if (AppData.getBooleanOrDefault(ConfigKey.password_live_validation_enabled, false)) {
            EditText password = (EditText) this.findViewById(ViewIds.new_password);
            EditText confirmPwd = (EditText) this.findViewById(ViewIds.confirm_password);
            StringUtils.addValidationWatcher(password, this, null);
            // The confirm field's watcher is given the password field, while the password field's
            // watcher gets null.
            StringUtils.addValidationWatcher(confirmPwd, this, password);
        }
    }

    @Override
    protected void onResumeContent() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes to the home screen instead of back through the stack.
            IntentLauncher.openHome(this);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void submitBtnClick(View view) {
        hideKeyboard();

        EditText password = (EditText) this.findViewById(ViewIds.new_password);
        EditText confirmPwd = (EditText) this.findViewById(ViewIds.confirm_password);

        String newPassword = password.getText().toString();
        String confirmedPassword = confirmPwd.getText().toString();

        boolean valid = true;

        FieldValidator validator = FieldValidator.getInstance();

        // A mismatch is checked first, and validatePassword runs only when the fields agree. On a
        // mismatch any earlier error on the password field is left as it was.
        if (!newPassword.equals(confirmedPassword)) {
            confirmPwd.setError(getString(StringIds.password_mismatch));
            valid = false;
        } else {
            String message = validator.validatePassword(newPassword);
            // Success is detected by equality with FieldValidator.successMessage, so
            // validatePassword must never return null here.
            if (message.equals(FieldValidator.successMessage)) {
                password.setError(null);
                confirmPwd.setError(null);
            } else {
                password.setError(message);
                confirmPwd.setError(message);
                valid = false;
            }
        }

        // The reset starts only when both checks passed; otherwise the field errors stay visible
        // for the customer.
        if (valid) {
            resetPassword(newPassword);
        }
    }

}
