/*
 * Logs a customer in with user name and password in two steps. CustomerService.login checks the
 * credentials, then LoginTask loads the customer's data before home is opened. Each step runs
 * through TaskRunner with a ProgressDialogTask callback. The result code of the first step can
 * lead to a new password instead. Failures are sent to the locked-account screen, to activation,
 * or shown inline. Registration is started for a result, and its OK result runs the same data
 * load.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import address.format.CustomerService;
import app.api.ApiException;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.CallbackTask;
import app.tasks.LoginTask;
import app.tasks.ProgressDialogTask;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginUserResponse;

/**
 * Log-in with user name and password alone (markets without the e-mailed code). A temporary password
 * leads to a new one; an account not yet activated to its activation; "I'm new" to registration.
 */
public class LoginActivity extends AppActivity {

    /**
     * Same value as SSOLoginActivity's REQUEST_REGISTER. Here it is the only request code that
     * onActivityResult acts on.
     */
    private static final int REQUEST_REGISTER = 34660;

    private EditText emailField;
    private EditText passwordField;
    private TextView errorText;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.login);
        setTitle(StringIds.login_title);
        emailField = (EditText) findViewById(ViewIds.login_email);
        passwordField = (EditText) findViewById(ViewIds.login_password);
        errorText = (TextView) findViewById(ViewIds.login_error);
        findViewById(ViewIds.login_submit).setOnClickListener(this::onLoginClick);
        findViewById(ViewIds.login_forgot).setOnClickListener(view -> {
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            // Carries the typed user name to ForgetPasswordActivity, which puts it in its e-mail
            // field.
            intent.putExtra("EXTRA_USERNAME", emailField.getText().toString().trim());
            startActivity(intent);
        });
        findViewById(ViewIds.login_register).setOnClickListener(view -> {
            startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
        });
        // With GO_IM_NEW set, registration opens as soon as the screen is built. Its result comes
        // back through onActivityResult like a tapped register button.
        if (getIntent().getBooleanExtra(ParamKey.GO_IM_NEW.name(), false)) {
            startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
        }
    }

    private void onLoginClick(View view) {
        hideKeyboard();
        errorText.setVisibility(View.GONE);
        final String email = emailField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        FieldValidator validator = FieldValidator.getInstance();
        String emailMessage = validator.validateNotBlank(email);
        String passwordMessage = validator.validateNotBlank(password);
        // setError(null) clears an earlier error. This lets getError below serve as the check that
        // both fields passed.
        emailField.setError(emailMessage.equals(FieldValidator.successMessage) ? null : emailMessage);
        passwordField.setError(passwordMessage.equals(FieldValidator.successMessage) ? null : passwordMessage);
        if (emailField.getError() != null || passwordField.getError() != null) {
            return;
        }
        // The credentials are stored, encrypted, before the server is asked, so they are kept even
        // when the log-in then fails.
        PreferenceStore.setEncryptedString(PrefKey.username, email);
        PreferenceStore.setEncryptedString(PrefKey.password, password);
        TaskRunner.execute(new CallbackTask<Void, Void, LoginUserResponse>(new ProgressDialogTask<LoginUserResponse>(this) {
            @Override
            protected void onResult(Throwable error, LoginUserResponse response) {
                // Order matters: errors first, then a temporary password, which goes to a new
                // password and finishes this screen without loading the customer's data. Only then
                // does any other answer go on to loadCustomer.
                if (error != null) {
                    onLoginFailed(error, email);
                } else if (response.getReturnCode() == ResultCode.PASSWORD_CHANGE_REQUIRED.getCode()) {
                    startActivity(new Intent(LoginActivity.this, ResetPasswordTempLoginActivity.class));
                    finish();
                } else {
                    loadCustomer();
                }
            }
        }) {
            @Override
            protected LoginUserResponse runTask(Void... params) throws Exception {
                return CustomerService.getInstance().login(email, password);
            }
        });
    }

    /** The customer's data, then home. */
    private void loadCustomer() {
        TaskRunner.execute(new LoginTask(new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void result) {
                if (error != null) {
                    // The e-mail passed here is null, so an activation opened from this step gets
                    // no address.
                    onLoginFailed(error, null);
                } else {
                    IntentLauncher.openHome(LoginActivity.this);
                }
            }
        }, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A verified registration is logged in: the customer's data is loaded, then home shown.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            loadCustomer();
        }
    }

    private void onLoginFailed(Throwable error, String email) {
        // An error that is not an ApiException is given code 0 before it is compared with the
        // result codes below.
        int code = error instanceof ApiException ? ((ApiException) error).getCode() : 0;
        if (code == ResultCode.CUSTOMER_ERROR_BLOCKED.getCode()) {
            startActivity(new Intent(this, AccountLockedActivity.class));
        } else if (code == ResultCode.ERROR_CUSTOMER_NOT_ACTIVATED.getCode()) {
            // By name, as IntentLauncher opens screens: activation also leads on to ordering screens.
            Intent intent = new Intent().setClassName(this, getPackageName() + ".activity.customer.ActivateActivity");
            intent.putExtra("activate_email", email);
            startActivity(intent);
        } else {
            // Any other failure is shown in the error text, which the next tap on log-in hides
            // again.
            errorText.setText(StringUtils.getErrorText(error));
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResumeContent() {
    }
}
