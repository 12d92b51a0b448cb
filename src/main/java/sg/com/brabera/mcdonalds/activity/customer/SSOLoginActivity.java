/*
 * Logs a customer in through LoginViewModel in several steps. The view model's log-in result opens
 * VerificationActivity for the e-mailed code. After verification, onActivityResult either asks for
 * a new password or has the view model load the customer's data. Home opens when that load result
 * arrives. The passwordChangeRequired field carries the log-in's return code across the
 * verification step, so it must be set before verification is started.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.api.ApiException;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.viewmodel.LoginViewModel;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * Log-in with user name and password, then the code sent by e-mail (VerificationActivity); once
 * verified, the customer's data is loaded and home shown. New customers register from here.
 */
public class SSOLoginActivity extends AppActivity {

    /**
     * Request codes for the verification and registration screens. onActivityResult tells the two
     * results apart by them.
     */
    private static final int REQUEST_VERIFY = 34659;
    private static final int REQUEST_REGISTER = 34660;

    private LoginViewModel viewModel;
    private EditText emailField;
    private EditText passwordField;
    private TextView errorText;
    /** The log-in was with a temporary password: after the code, a new password is asked for. */
    private boolean passwordChangeRequired;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.login);
        setTitle(StringIds.login_title);
        emailField = (EditText) findViewById(ViewIds.login_email);
        passwordField = (EditText) findViewById(ViewIds.login_password);
        errorText = (TextView) findViewById(ViewIds.login_error);
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // Runs when the view model publishes a log-in result. The flag is set before the
        // verification screen starts because onActivityResult reads it when that screen returns.
        // The address sent is the field's current trimmed text.
        viewModel.getLoginUserResult().observe(this, result -> {
            if (result.getError() != null) {
                showError(result.getError());
            } else if (result.getData() != null) {
                passwordChangeRequired = result.getData().getReturnCode() == ResultCode.PASSWORD_CHANGE_REQUIRED.getCode();
                Intent intent = new Intent(this, VerificationActivity.class);
                intent.putExtra("is_sso_enabled", true);
                intent.putExtra("is_login", true);
                intent.putExtra("activate_email", emailField.getText().toString().trim());
                startActivityForResult(intent, REQUEST_VERIFY);
            }
        });
        viewModel.getCustomerLoadResult().observe(this, result -> {
            if (result.getError() != null) {
                showError(result.getError());
            } else if (Boolean.TRUE.equals(result.getData())) {
                IntentLauncher.openHome(this);
            }
        });
        findViewById(ViewIds.login_submit).setOnClickListener(this::onLoginClick);
        findViewById(ViewIds.login_forgot).setOnClickListener(view -> {
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            intent.putExtra("EXTRA_USERNAME", emailField.getText().toString().trim());
            startActivity(intent);
        });
        findViewById(ViewIds.login_register).setOnClickListener(view -> {
            Intent intent = new Intent(this, RegisterActivity.class);
            // Registration is told that the code step is on. Its OK result loads the customer's
            // data (see onActivityResult).
            intent.putExtra("is_sso_enabled", true);
            startActivityForResult(intent, REQUEST_REGISTER);
        });
    }

    private void onLoginClick(View view) {
        hideKeyboard();
        errorText.setVisibility(View.GONE);
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        FieldValidator validator = FieldValidator.getInstance();
        String emailMessage = validator.validateNotBlank(email);
        String passwordMessage = validator.validateNotBlank(password);
        emailField.setError(emailMessage.equals(FieldValidator.successMessage) ? null : emailMessage);
        passwordField.setError(passwordMessage.equals(FieldValidator.successMessage) ? null : passwordMessage);
        // The request is made only when both fields passed. The credentials are stored, encrypted,
        // before the view model is asked.
        if (emailField.getError() == null && passwordField.getError() == null) {
            PreferenceStore.setEncryptedString(PrefKey.username, email);
            PreferenceStore.setEncryptedString(PrefKey.password, password);
            viewModel.ssoLoginUser(email, password);
        }
    }

    private void showError(Throwable error) {
        // A blocked account opens the locked-account screen instead of showing the error text.
        if (error instanceof ApiException && ((ApiException) error).getCode() == ResultCode.CUSTOMER_ERROR_BLOCKED.getCode()) {
            startActivity(new Intent(this, AccountLockedActivity.class));
            return;
        }
        errorText.setText(StringUtils.getErrorText(error));
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A verified log-in or registration: the customer's data is loaded, then home shown; a
        // log-in with a temporary password asks for a new one first, as LoginActivity does.
        if (requestCode == REQUEST_VERIFY && resultCode == RESULT_OK && passwordChangeRequired) {
            // This branch is tested first, so a temporary password never loads the customer's data
            // here. A registration never takes this branch, because it needs REQUEST_VERIFY.
            startActivity(new Intent(this, ResetPasswordTempLoginActivity.class));
            finish();
        } else if ((requestCode == REQUEST_VERIFY || requestCode == REQUEST_REGISTER) && resultCode == RESULT_OK) {
            viewModel.loadCustomerData();
        }
    }

    @Override
    protected void onResumeContent() {
    }
}
