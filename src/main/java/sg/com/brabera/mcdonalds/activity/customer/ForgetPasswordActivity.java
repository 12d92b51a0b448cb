/*
 * Asks for a password reset for an e-mail address and, once the reset succeeds, moves on to the
 * screen that sends it again. The submit button checks the address and calls the view model. The
 * view model's reset result, watched here, either shows the error or opens the next screen.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.navigation.AppActivity;
import app.viewmodel.ResetPasswordViewModel;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * Forgotten password: a reset is sent to the e-mail address given (the user name passed in, if any),
 * then the screen to send it again is shown.
 */
public class ForgetPasswordActivity extends AppActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.forget_password);
        setTitle(StringIds.forget_password_title);
        final EditText emailField = (EditText) findViewById(ViewIds.forget_email);
        // Starts with the user name that the log-in screens pass under "EXTRA_USERNAME". With no
        // extra the value is null, and the field starts empty.
        emailField.setText(getIntent().getStringExtra("EXTRA_USERNAME"));
        final ResetPasswordViewModel viewModel = new ViewModelProvider(this).get(ResetPasswordViewModel.class);
        // An error leaves the user on this screen with a toast. On success the resend screen gets
        // the field's current trimmed text, and this screen finishes so that Back does not return
        // to it.
        viewModel.getResetResult().observe(this, result -> {
            if (result.getError() != null) {
                Toast.makeText(this, StringUtils.getErrorText(result.getError()), Toast.LENGTH_LONG).show();
            } else if (result.getData() != null) {
                Intent intent = new Intent(this, SSOForgotPasswordResendActivity.class);
                intent.putExtra(ParamKey.EMAIL_ADDRESS.name(), emailField.getText().toString().trim());
                startActivity(intent);
                finish();
            }
        });
        findViewById(ViewIds.forget_submit).setOnClickListener(view -> {
            hideKeyboard();
            String email = emailField.getText().toString().trim();
            String message = FieldValidator.getInstance().validateEmail(email);
            // The validator returns its success message for a valid address. Any other text is the
            // error to show, and in that case no reset is requested.
            if (message.equals(FieldValidator.successMessage)) {
                viewModel.resetPassword(email);
            } else {
                emailField.setError(message);
            }
        });
    }

    @Override
    protected void onResumeContent() {
    }
}
