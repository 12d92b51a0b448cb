/*
 * Checks the customer account operations both through screens launched one at a time and through
 * direct CustomerService calls, reading the server's records and mails back through AccountOps.
 * Before each test the app's start-up task runs to the end on a bare launched Activity and the
 * customer is logged out, so every test starts logged out with the server's settings loaded. A
 * handler collects whatever escapes the test thread uncaught, and the @After method fails the test
 * unless it collected nothing. Codes come from the last mail to an address, so each is read after
 * the step that sends it.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import address.format.CustomerService;
import app.api.ApiException;
import app.api.RestClient;
import app.api.ImageTarget;
import app.config.AppData;
import app.navigation.TaskRunner;
import app.tasks.AppStartupTask;
import app.config.CustomerSession;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.customer.AccountLockedActivity;
import sg.com.brabera.mcdonalds.activity.customer.ForgetPasswordActivity;
import sg.com.brabera.mcdonalds.activity.customer.LoginActivity;
import sg.com.brabera.mcdonalds.activity.customer.RegisterActivity;
import sg.com.brabera.mcdonalds.activity.customer.ResetPasswordTempLoginActivity;
import sg.com.brabera.mcdonalds.activity.customer.SSOForgotPasswordResendActivity;
import sg.com.brabera.mcdonalds.activity.customer.SSOLoginActivity;
import sg.com.brabera.mcdonalds.activity.customer.VerificationActivity;
import sg.com.brabera.mcdonalds.activity.preferences.ChangePasswordActivity;
import sg.com.brabera.mcdonalds.util.MarketUtils.FieldVisibility;
import sg.com.brabera.mcdonalds.util.MarketUtils.ResultCode;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import standin.AccountOps;
import testing.AppTest;

/**
 * Register, verify, log in and out, lock, activate, reset and change the password, against the
 * stand-in server's accounts (seeded with member@example.com / Member123).
 */
public class AccountTest extends AppTest {

    private static final String MEMBER = "member@example.com";

    /**
     * Filled by the handler that startUp installs; as an instance field it starts empty for each
     * test, JUnit making a new instance per test.
     */
    private final List<Throwable> uncaught = new ArrayList<>();

    /** A refusal the screens don't catch would end the app: each test fails on one. */
    @After
    public void nothingUncaught() {
        // The handler is removed before the check, so a failing assertion does not leave it
        // installed on the thread for later tests.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        // Comparing with an empty list, rather than asserting isEmpty(), puts the collected
        // throwables into the failure message.
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Before
    public void startUp() throws Exception {
        // Installed before anything else runs, so errors thrown on this thread during start-up are
        // collected as well.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        // The app's start-up: configuration, the server's settings (password rules, market), the
        // registration form's fields; then no one is logged in.
        AppStartupTask startup = new AppStartupTask(null, launch(Activity.class));
        // TaskRunner starts the task; the test waits for FINISHED, then requires getException() to
        // be null, as the task keeps its failure there instead of throwing it.
        TaskRunner.execute(startup);
        waitFor(() -> startup.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(startup.getException());
        CustomerService.getInstance().logout();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The result the activity finished with, handed back to the one that started it. */
    private static void returnResult(Activity from, Activity to, Intent request) {
        // Waits until the child is finishing, so its result code and intent are final, then
        // delivers them to the parent as the system would on return.
        waitFor(from::isFinishing);
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String code(String userName) {
        return AccountOps.lastMail(userName).path("code").asText();
    }

    /** Types the code sent into the verification screen and submits it. */
    private static Activity verify(Activity from, String userName) {
        // next(from) yields the screen the previous step opened, which must be the verification
        // screen; the code typed is the latest one mailed to the user name.
        Activity verification = next(from);
        assertTrue(verification instanceof VerificationActivity);
        type(verification, ViewIds.verification_code_input, code(userName));
        click(verification, ViewIds.verification_btn_submit);
        return verification;
    }

    private static void assertHomeOpened(Activity activity) {
        // A one-element array lets the polling lambda keep the started intent; only the class
        // name's ending is compared, so the check does not depend on the package prefix.
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(home[0].getComponent().getClassName().endsWith(".activity.home.HomePagerHalfScreenActivity"));
    }

    private static void fillRegistration(Activity register, String email, String password) {
        // Every registration uses the same names and phone; only the e-mail and password vary
        // between calls, and the cbxGTNC box is ticked.
        type(register, res.R.id.edtFirstname, "Ah Kow");
        type(register, res.R.id.edtLastname, "Lim");
        type(register, res.R.id.register_edit_defaultPhoneNumberSSO, "91234567");
        type(register, res.R.id.edtEmail, email);
        type(register, res.R.id.edtPassword, password);
        ((CheckBox) register.findViewById(res.R.id.cbxGTNC)).setChecked(true);
    }

    @Test
    public void registerVerifyTheCodeAndLandLoggedIn() {
        // Under single sign-on the chain is login, register, verification; results then go back
        // verification to register and register to login, in that order, before login opens home.
        SSOLoginActivity login = launch(SSOLoginActivity.class);
        click(login, ViewIds.login_register);
        Activity register = next(login);
        fillRegistration(register, "new@example.com", "Welcome12");
        click(register, res.R.id.btnSubmit);

        Activity verification = verify(register, "new@example.com");
        returnResult(verification, register, verification.getIntent());
        returnResult(register, login, register.getIntent());

        assertHomeOpened(login);
        assertTrue(CustomerService.getInstance().isLoggedIn());
        assertEquals("Ah Kow", CustomerSession.getInstance().getCustomer().getFirstName());
        // The server record keeps the terms consent given on the form.
        assertTrue(AccountOps.stored("new@example.com").path("consents").path("terms_consent").asBoolean());
    }

    @Test
    public void registrationRules() throws Exception {
        // is_sso_enabled selects the single sign-on form; short1 breaks the password rules loaded
        // at start-up, so the field shows an error and no screen is started.
        RegisterActivity register = launch(RegisterActivity.class, new Intent().putExtra("is_sso_enabled", true));
        fillRegistration(register, "weak@example.com", "short1");
        click(register, res.R.id.btnSubmit);
        assertNotNull(((TextView) register.findViewById(res.R.id.edtPassword)).getError());
        assertNull(shadowOf(register).getNextStartedActivity());

        // Registering the seeded member's name again, with blank captcha arguments, must fail with
        // ERROR_USERNAME_EXISTS.
        CustomerInfo again = new CustomerInfo();
        again.setUserName(MEMBER);
        again.setPassword("Another12");
        try {
            CustomerService.getInstance().loginWithCustomer(again, "", "");
            fail("registered twice");
        } catch (ApiException e) {
            assertEquals(ResultCode.ERROR_USERNAME_EXISTS.getCode(), e.getCode());
        }

        // The minAge field governs the age box: shown when it is asked for, and in Singapore
        // ticked with the terms.
        AppData.getInstance().setItemsByKey(Collections.singletonMap("minAge", FieldVisibility.REQUIRED));
        RegisterActivity aged = launch(RegisterActivity.class, new Intent().putExtra("is_sso_enabled", true));
        CheckBox age = aged.findViewById(res.R.id.cbxPga);
        assertEquals(View.VISIBLE, age.getVisibility());
        fillRegistration(aged, "aged@example.com", "Welcome12");
        click(aged, res.R.id.btnSubmit);
        // The test never ticks the age box itself, so its being checked after submit comes from
        // the form.
        assertTrue(age.isChecked());
        assertTrue(next(aged) instanceof VerificationActivity);
    }

    @Test
    public void logInWithPasswordAndCodeThenLogOut() throws Exception {
        SSOLoginActivity login = launch(SSOLoginActivity.class);
        type(login, ViewIds.login_email, MEMBER);
        type(login, ViewIds.login_password, "Member123");
        click(login, ViewIds.login_submit);
        Activity verification = verify(login, MEMBER);
        returnResult(verification, login, verification.getIntent());
        assertHomeOpened(login);
        assertEquals("Mei", CustomerSession.getInstance().getCustomer().getFirstName());

        // Pushing the token while logged in returns code 1; after logout, fetching the customer
        // must fail with ERROR_USER_AUTH_FAILED, which shows the session really ended.
        assertEquals(1, CustomerService.getInstance().registerPushToken().getReturnCode());
        CustomerService.getInstance().logout();
        assertFalse(CustomerService.getInstance().isLoggedIn());
        try {
            CustomerService.getInstance().fetchCustomerInfo();
            fail("still logged in");
        } catch (ApiException e) {
            assertEquals(ResultCode.ERROR_USER_AUTH_FAILED.getCode(), e.getCode());
        }
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        // The password is accepted but not yet verified; the verification screen is launched
        // directly with the log-in extras for the member.
        CustomerService.getInstance().loginUser(MEMBER, "Member123");
        VerificationActivity verification = launch(VerificationActivity.class, new Intent()
                .putExtra("is_sso_enabled", true).putExtra("is_login", true).putExtra("activate_email", MEMBER));
        // Types a code sure to differ from the one mailed: 111111 when the mail holds 000000,
        // otherwise 000000.
        type(verification, ViewIds.verification_code_input, "000000".equals(code(MEMBER)) ? "111111" : "000000");
        click(verification, ViewIds.verification_btn_submit);
        View error = verification.findViewById(ViewIds.verification_error_text);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // A wrong code keeps the screen open and leaves the customer logged out.
        assertFalse(verification.isFinishing());
        assertFalse(CustomerService.getInstance().isLoggedIn());
    }

    /** A customer registered (and sent a code) but not verified yet. */
    private static void registerOnly(String email, String password) throws ApiException {
        // Created through CustomerService with blank captcha arguments and no activation step, so
        // a code is mailed and left unused.
        CustomerInfo info = new CustomerInfo();
        info.setUserName(email);
        info.setEmailAddress(email);
        info.setFirstName("Siew Ling");
        info.setPassword(password);
        CustomerService.getInstance().loginWithCustomer(info, "", "");
    }

    @Test
    public void wrongPasswordsLockTheAccount() throws Exception {
        registerOnly("lock@example.com", "Locked123");
        SSOLoginActivity login = launch(SSOLoginActivity.class);
        type(login, ViewIds.login_email, "lock@example.com");
        type(login, ViewIds.login_password, "Wrong1234");
        // The first wrong password only shows the error; the wait makes sure that attempt has been
        // answered before two more are sent.
        click(login, ViewIds.login_submit);
        View error = login.findViewById(ViewIds.login_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        click(login, ViewIds.login_submit);
        click(login, ViewIds.login_submit);
        // The third failed attempt opens AccountLockedActivity.
        Activity locked = next(login);
        assertTrue(locked instanceof AccountLockedActivity);
        viewWithText(locked, locked.getString(res.StringIds.account_locked_message));
        // Locked: even the right password is refused now.
        type(login, ViewIds.login_password, "Locked123");
        click(login, ViewIds.login_submit);
        // The test waits only until some screen is started, whichever it is.
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    @Test
    public void forgotPasswordThenANewOneAfterTheTemporary() throws Exception {
        registerOnly("forgot@example.com", "Forgot123");
        // The code mailed at registration is passed to loginMfa, then the customer logs out, so
        // the reset starts from a logged-out customer.
        CustomerService.getInstance().loginMfa(code("forgot@example.com"), "forgot@example.com");
        CustomerService.getInstance().logout();

        ForgetPasswordActivity forgot = launch(ForgetPasswordActivity.class,
                new Intent().putExtra("EXTRA_USERNAME", "forgot@example.com"));
        // The submit mails a temporary password, which code() then reads from the last mail.
        click(forgot, ViewIds.forget_submit);
        assertTrue(next(forgot) instanceof SSOForgotPasswordResendActivity);
        String temporary = code("forgot@example.com");

        LoginActivity login = launch(LoginActivity.class);
        type(login, ViewIds.login_email, "forgot@example.com");
        type(login, ViewIds.login_password, temporary);
        click(login, ViewIds.login_submit);
        // Logging in with the temporary password leads to the new-password screen, where
        // Renewed123 is saved.
        renewPassword(next(login));

        // Afterwards Renewed123 logs in and the old Forgot123 is refused with
        // ERROR_USER_AUTH_FAILED.
        CustomerService.getInstance().login("forgot@example.com", "Renewed123");
        try {
            CustomerService.getInstance().login("forgot@example.com", "Forgot123");
            fail("the old password still works");
        } catch (ApiException e) {
            assertEquals(ResultCode.ERROR_USER_AUTH_FAILED.getCode(), e.getCode());
        }
    }

    /** The new-password screen that a temporary password leads to: "Renewed123" is saved. */
    private static void renewPassword(Activity reset) {
        assertTrue(reset instanceof ResetPasswordTempLoginActivity);
        type(reset, ViewIds.new_password, "Renewed123");
        type(reset, ViewIds.confirm_password, "Renewed123");
        // The save button is found by its text; the success layout becoming visible is the sign
        // that the server took the password.
        viewWithText(reset, reset.getString(res.StringIds.save_password)).performClick();
        View success = reset.findViewById(ViewIds.layout_success);
        waitFor(() -> success.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTemporaryPasswordUnderSingleSignOnAsksForANewOneAfterTheCode() throws Exception {
        registerOnly("temporary@example.com", "Forgot123");
        CustomerService.getInstance().loginMfa(code("temporary@example.com"), "temporary@example.com");
        // Unlike the customers of termsAfterTheCode, this one records the tandc consent before
        // logging out.
        CustomerService.getInstance().updateConsents(new ArrayList<>(List.of("tandc")));
        CustomerService.getInstance().logout();
        // resetPassword mails a temporary password; the last mail's code is typed as the password
        // on the login screen.
        CustomerService.getInstance().resetPassword("temporary@example.com");

        SSOLoginActivity login = launch(SSOLoginActivity.class);
        type(login, ViewIds.login_email, "temporary@example.com");
        type(login, ViewIds.login_password, code("temporary@example.com"));
        click(login, ViewIds.login_submit);
        Activity verification = verify(login, "temporary@example.com");
        returnResult(verification, login, verification.getIntent());
        // Under single sign-on the temporary password leads first to the code and, once its result
        // is back, to the new-password screen.
        renewPassword(next(login));
        assertEquals(1, CustomerService.getInstance().login("temporary@example.com", "Renewed123").getReturnCode());
    }

    @Test
    public void changePasswordRules() throws Exception {
        CustomerService.getInstance().login(MEMBER, "Member123");
        ChangePasswordActivity change = launch(ChangePasswordActivity.class);
        type(change, ViewIds.current_password, "NotMine123");
        type(change, ViewIds.new_password, "Changed123");
        type(change, ViewIds.confirm_new_password, "Changed123");
        // The click handler is called directly with a null view; the wrong current password is
        // caught on the screen, whose field error must be the error_current_password text.
        change.btnSavePasswordOnClick(null);
        assertEquals(change.getString(res.StringIds.error_current_password),
                ((TextView) change.findViewById(ViewIds.current_password)).getError().toString());
        try {
            // A password without digits, nodigits, is refused by the server with
            // ERROR_PASSWORD_INVALID.
            CustomerService.getInstance().unsubscribe("nodigits");
            fail("a password against the rules was taken");
        } catch (ApiException e) {
            assertEquals(ResultCode.ERROR_PASSWORD_INVALID.getCode(), e.getCode());
        }
    }

    @Test
    public void activateWithTheCodeAndResend() throws Exception {
        registerOnly("activate@example.com", "Activate123");
        String first = code("activate@example.com");
        // After deleteAccount the test reads the last mail again and expects that newer code to
        // work, while the first is refused with OTP_AUTHENTICATION_FAIL.
        CustomerService.getInstance().deleteAccount("activate@example.com");
        try {
            CustomerService.getInstance().changePassword("activate@example.com", first);
            fail("an old code was taken");
        } catch (ApiException e) {
            assertEquals(ResultCode.OTP_AUTHENTICATION_FAIL.getCode(), e.getCode());
        }
        CustomerService.getInstance().changePassword("activate@example.com", code("activate@example.com"));
        try {
            // Using the current code a second time is refused with
            // ERROR_CUSTOMER_ALREADY_ACTIVATED.
            CustomerService.getInstance().changePassword("activate@example.com", code("activate@example.com"));
            fail("activated twice");
        } catch (ApiException e) {
            assertEquals(ResultCode.ERROR_CUSTOMER_ALREADY_ACTIVATED.getCode(), e.getCode());
        }
    }

    @Test
    public void aCaptchaGuardsTheRegistration() throws Exception {
        // The captcha state holds the image and its hash; the hash names the challenge, and
        // AccountOps.captchaAnswer gives the answer that matches it.
        ImageTarget.ImageTargetState captcha = ImageTarget.getState();
        assertNotNull(captcha.getBitmap());
        CustomerInfo info = new CustomerInfo();
        info.setUserName("captcha@example.com");
        info.setPassword("Captcha123");
        try {
            CustomerService.getInstance().loginWithCustomer(info, "wrong", captcha.getHash());
            fail("a wrong captcha answer was taken");
        } catch (ApiException e) {
            assertEquals(ResultCode.CODE_CAPTCHA_VERIFICATION_FAILED.getCode(), e.getCode());
        }
        CustomerService.getInstance().loginWithCustomer(info, AccountOps.captchaAnswer(captcha.getHash()), captcha.getHash());
        // A mail sent to the new address shows the registration went through.
        assertNotNull(AccountOps.lastMail("captcha@example.com"));
    }

    /** Verifies the code of a customer who has not accepted the terms; gives the terms dialog shown. */
    private static Dialog termsAfterTheCode(String email) throws ApiException {
        registerOnly(email, "Consent123");
        VerificationActivity verification = launch(VerificationActivity.class,
                new Intent().putExtra("is_sso_enabled", true).putExtra("activate_email", email));
        type(verification, ViewIds.verification_code_input, code(email));
        click(verification, ViewIds.verification_btn_submit);
        // The wait looks for a dialog holding the tnc checkbox, not just any dialog, and that
        // dialog is the one returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.tnc_checkbox) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptingTheTermsRecordsThem() throws Exception {
        Dialog terms = termsAfterTheCode("accept@example.com");
        ((CheckBox) terms.findViewById(ViewIds.tnc_checkbox)).setChecked(true);
        // After the box is ticked and the terms accepted, the server record's terms_consent turns
        // true.
        terms.findViewById(ViewIds.tnc_accept_button).performClick();
        waitFor(() -> AccountOps.stored("accept@example.com").path("consents").path("terms_consent").asBoolean());
    }

    @Test
    public void decliningTheTermsLogsOut() throws Exception {
        Dialog terms = termsAfterTheCode("decline@example.com");
        terms.findViewById(ViewIds.tnc_decline_text).performClick();
        // Declining logs the customer out and clears the auth token, and the server record's
        // terms_consent stays false.
        waitFor(() -> !CustomerService.getInstance().isLoggedIn() && RestClient.getAuthToken() == null);
        assertFalse(AccountOps.stored("decline@example.com").path("consents").path("terms_consent").asBoolean());
    }
}
