/*
 * Drives the account flows end to end through the app's screens, starting from the drawer of the
 * screen StartupActivity opens and following each newly opened activity. The helpers chain: home()
 * launches startup, fromDrawer taps a drawer row by title, logIn fills and submits the login form,
 * and code reads the last code mailed to an address. Single sign-on is a server setting; tests
 * that turn it off rely on the @After method to turn it back on. A child screen's result is handed
 * to its parent by hand with receiveResult once the child is finishing.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import address.format.CustomerService;
import androidx.lifecycle.ViewModelProvider;
import app.api.RestClient;
import app.config.AppData;
import app.config.CustomerSession;
import app.navigation.App;
import app.tasks.NotificationChannelsSaveTask;
import app.viewmodel.ConsentViewModel;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.customer.ActivateActivity;
import sg.com.brabera.mcdonalds.activity.customer.LoginActivity;
import sg.com.brabera.mcdonalds.activity.customer.SSOLoginActivity;
import sg.com.brabera.mcdonalds.activity.customer.VerificationActivity;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity;
import sg.com.brabera.mcdonalds.activity.preferences.EditDetailsActivity;
import sg.com.brabera.mcdonalds.activity.preferences.ProfileActivity;
import sg.com.brabera.mcdonalds.activity.preferences.ProfileEditSSOActivity;
import sg.com.brabera.mcdonalds.activity.preferences.ProfileSSOActivity;
import sg.com.brabera.mcdonalds.activity.preferences.VerifyNotificationChannelActivity;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerOptin;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;
import standin.AccountOps;
import standin.ProfileOps;
import testing.AppTest;

/**
 * The account chains from home's drawer through the real screens: log in (with the code in a
 * single sign-on market, the password alone in others), the profile (its edit page, preferences,
 * channels, deregistration), a changed contact detail, log-out; registration and activation by code.
 */
public class AccountChainTest extends AppTest {

    /**
     * Runs after every test, so a test that calls sso(false) does not leave single sign-on off for
     * the rest; tests that never call sso, such as the first, expect SSOLoginActivity from the
     * drawer and so need it on.
     */
    @After
    public void singleSignOnAgain() {
        sso(true);
    }

    private static void sso(boolean enabled) {
        // Stores the flag as the string "true" or "false" under mobile.sso.enabled in the server's
        // settings; each test that changes it does so before launching home(), so the screens
        // opened afterwards are the ones of that mode.
        server.data.with("settings").put("mobile.sso.enabled", String.valueOf(enabled));
    }

    private static Activity home() {
        // The foreground flag is cleared before StartupActivity is launched; the screen that
        // startup then opens is returned and used as home by every test.
        App.setForeground(false);
        return next(launch(StartupActivity.class));
    }

    private static List<String> drawer(Activity home) {
        // Titles of the drawer list's rows; the tests look for "Log in" or "Log out" among them to
        // tell whether a customer is logged in.
        return rowTitles((ListView) home.findViewById(ViewIds.drawer_list));
    }

    private static Activity fromDrawer(Activity home, String title) {
        touchInDrawer(home, title);
        return next(home);
    }

    /** Opens the drawer with the action bar's button and taps the entry with a finger (down, up). */
    private static void touchInDrawer(Activity home, String title) {
        shadowOf(home).clickMenuItem(android.R.id.home);
        ListView list = home.findViewById(ViewIds.drawer_list);
        // setSelection moves the list to the index the title has in drawer(home), so the row is in
        // view when touchRow presses it.
        list.setSelection(drawer(home).indexOf(title));
        touchRow(list, title, 50);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Activity logIn(Activity login, String userName, String password) {
        // The screen returned depends on market and account: VerificationActivity under single
        // sign-on, the logged-in home with single sign-on off, ActivateActivity for a customer not
        // activated yet.
        type(login, ViewIds.login_email, userName);
        type(login, ViewIds.login_password, password);
        login.findViewById(ViewIds.login_submit).performClick();
        return next(login);
    }

    private static String code(String userName) {
        // The code field of the last mail sent to that user name; a resend mails a new code, so it
        // has to be read after the step that sends it.
        return AccountOps.lastMail(userName).path("code").asText();
    }

    @Test
    public void logInWithTheCodeFromTheDrawerSeeTheProfileAndLogOut() throws Exception {
        // With single sign-on on, the drawer's Log in row opens SSOLoginActivity, and the password
        // alone leads to the verification screen rather than home.
        Activity login = fromDrawer(home(), "Log in");
        assertTrue(login instanceof SSOLoginActivity);
        Activity verification = logIn(login, "member@example.com", "Member123");
        assertTrue(verification instanceof VerificationActivity);
        type(verification, ViewIds.verification_code_input, code("member@example.com"));
        // A correct code makes the verification screen finish; its result code and intent are then
        // delivered to the login screen, which started it, and the test takes the next screen from
        // login only after that.
        verification.findViewById(ViewIds.verification_btn_submit).performClick();
        waitFor(verification::isFinishing);
        shadowOf(login).receiveResult(verification.getIntent(), shadowOf(verification).getResultCode(),
                shadowOf(verification).getResultIntent());

        Activity home = next(login);
        assertTrue(drawer(home).contains("Log out"));
        // touchInDrawer is used instead of fromDrawer so the profile can be built from the started
        // intent with an ActivityController, which the test keeps to pause and resume that same
        // screen later.
        touchInDrawer(home, "My profile");
        Intent[] opened = new Intent[1];
        // A one-element array lets the polling lambda keep the intent it found, so the intent that
        // ended the wait is the one checked.
        waitFor(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(ProfileSSOActivity.class.getName(), opened[0].getComponent().getClassName());
        ActivityController<ProfileSSOActivity> profile = Robolectric.buildActivity(ProfileSSOActivity.class, opened[0]).setup();
        // Mei is the seeded member's first name, so the wait ends once the profile has loaded the
        // customer.
        waitFor(() -> visibleTexts(profile.get()).contains("Mei"));
        // The header opens the sign-in service's profile page, which the server serves; back from
        // it, the profile shows the name just saved there, each time.
        for (String name : new String[] {"Meilin", "Mei"}) {
            profile.get().findViewById(res.R.id.profile_header_title).performClick();
            Activity edit = next(profile.get());
            assertTrue(edit instanceof ProfileEditSSOActivity);
            // The page the web view last loaded is fetched and its form posted as a browser would,
            // with %40 as the URL-encoded @, the member's password and the new first name; the
            // reply must contain "saved".
            assertTrue(browse(shadowOf((WebView) edit.findViewById(res.R.id.profile_edit_webView)).getLastLoadedUrl(),
                    "userName=member%40example.com&password=Member123&firstName=" + name).contains("saved"));
            edit.onBackPressed();
            // Pausing and resuming is what the test relies on for the profile to show the name
            // saved on the page, without launching it again.
            profile.pause().resume();
            waitFor(() -> visibleTexts(profile.get()).contains(name));
        }

        // The token is read before log-out so the server's token table can be checked for it
        // afterwards.
        String token = RestClient.getAuthToken();
        Activity guestHome = fromDrawer(home, "Log out");
        assertFalse(CustomerService.getInstance().isLoggedIn());
        assertTrue(drawer(guestHome).contains("Log in"));
        // The server's session has ended too: the old token is no one's.
        assertFalse(server.data.with("tokens").has(token));
        // With the session gone, the profile's consent fetch fails on its next resume; the error
        // reaches the screen and the app goes on.
        Thread main = Thread.currentThread();
        // The main thread's handler is swapped for one that records what escapes during the
        // resume; the finally block puts the previous one back so later tests are not affected.
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        Throwable[] uncaught = new Throwable[1];
        main.setUncaughtExceptionHandler((thread, error) -> uncaught[0] = error);
        try {
            profile.pause().resume();
            ConsentViewModel consent = new ViewModelProvider(profile.get()).get(ConsentViewModel.class);
            // The consent view model comes from the same profile; the wait ends when its result
            // carries an error, and nothing may have reached the handler by then.
            waitFor(() -> consent.getConsentResult().getValue().getError() != null);
            assertNull(uncaught[0]);
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void registerWithSingleSignOnOffLandsLoggedInAndSeesTheProfile() throws Exception {
        sso(false);
        Activity login = fromDrawer(home(), "Log in");
        login.findViewById(ViewIds.login_register).performClick();
        Activity register = next(login);
        // The first consent line ("... PDPA Consent: ...") opens the PDPA consent page, which the server serves.
        register.findViewById(res.R.id.tvRagisterSGConsent1).performClick();
        Activity pdpa = next(register);
        assertTrue(pdpa instanceof ViewStaticPdpaPageActivity);
        // browse with a null form is a plain GET of the URL the web view loaded; the page's text
        // is checked for the consent wording.
        assertTrue(browse(shadowOf((WebView) pdpa.findViewById(ViewIds.webView)).getLastLoadedUrl(), null)
                .contains("We collect and use your personal data"));
        type(register, res.R.id.edtFirstname, "Ah Kow");
        type(register, res.R.id.edtLastname, "Lim");
        type(register, res.R.id.register_edit_defaultPhoneNumberSSO, "91234567");
        type(register, res.R.id.edtEmail, "plain@example.com");
        type(register, res.R.id.edtPassword, "Welcome12");
        ((CheckBox) register.findViewById(res.R.id.cbxGTNC)).setChecked(true);
        register.findViewById(res.R.id.btnSubmit).performClick();
        Activity verification = next(register);
        type(verification, ViewIds.verification_code_input, code("plain@example.com"));
        verification.findViewById(ViewIds.verification_btn_submit).performClick();
        waitFor(verification::isFinishing);
        // Results go back up two levels in order: verification's to register, then, once register
        // is finishing, register's to login; login then opens home.
        shadowOf(register).receiveResult(verification.getIntent(), shadowOf(verification).getResultCode(),
                shadowOf(verification).getResultIntent());
        waitFor(register::isFinishing);
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());

        // Registered is logged in: home, then the profile, which lists the account's own channels.
        Activity home = next(login);
        assertTrue(drawer(home).contains("Log out"));
        Activity profile = fromDrawer(home, "My profile");
        assertTrue(profile instanceof ProfileActivity);
        viewWithText(profile, "Ah Kow");
        // Waits until the app's channel list names this address, which shows the profile fetched
        // the new account's own channels.
        waitFor(() -> channelsLoaded("plain@example.com"));
    }

    /** Home in a market without single sign-on, with a customer registered and activated there. */
    private static Activity registered(String email, String password) throws Exception {
        // Single sign-on is turned off before home() so the customer is created, and later logged
        // in, in the market without it.
        sso(false);
        Activity home = home();
        // The customer is created through CustomerService rather than the form, with promotions
        // off so a later test can see them turned on.
        CustomerInfo info = new CustomerInfo();
        info.setUserName(email);
        info.setEmailAddress(email);
        info.setFirstName("Siew Ling");
        info.setLastName("Goh");
        info.setDefaultPhoneNumber("91234567");
        info.setReceivePromotions(false);
        info.setPassword(password);
        // The privacy opt-ins, as the registration form sends them, so that no popup asks for them.
        List<CustomerOptin> optins = new ArrayList<>();
        for (ConfigKey id : new ConfigKey[] {ConfigKey.gdpr_option_terms_conditions_id, ConfigKey.gdpr_option_age_limit_id,
                ConfigKey.gdpr_option_personal_data_usage_id, ConfigKey.gdpr_option_receive_offer_id,
                ConfigKey.gdpr_option_show_adveritisement_id}) {
            CustomerOptin optin = new CustomerOptin();
            optin.setOptinId(AppData.getInteger(id));
            optin.setIsOptedin(true);
            optins.add(optin);
        }
        info.setCustomerOptin(optins);
        // The blank strings go where aCaptchaGuardsTheRegistration passes the captcha answer and
        // hash. changePassword is then given the code mailed at registration; AccountTest expects
        // a second such call to fail with ERROR_CUSTOMER_ALREADY_ACTIVATED, so this call is the
        // activation.
        CustomerService.getInstance().loginWithCustomer(info, "", "");
        CustomerService.getInstance().changePassword(email, code(email));
        return home;
    }

    /** The profile of a customer logged in through the app from home. */
    private static Activity profile(Activity home, String email, String password) {
        // Read inside out: Log in from home's drawer, log in with the password, then My profile
        // from the home that log-in returns.
        Activity profile = fromDrawer(logIn(fromDrawer(home, "Log in"), email, password), "My profile");
        // The wait keeps the tests from reading the channel spinner and the channels list before
        // the channels have arrived.
        waitFor(() -> channelsLoaded(email));
        return profile;
    }

    /** Whether the profile has the server's channels, which list the account's own e-mail address. */
    private static boolean channelsLoaded(String email) {
        List<NotificationChannel> channels = AppData.getInstance().getNotificationChannelList();
        // False while the list is still null, and also while it holds only channels with other
        // values.
        return channels != null && channels.stream().anyMatch(c -> email.equals(c.getChannelValue()));
    }

    /** Presses the profile's button that shows this text (a label may show it too). */
    private static void press(Activity profile, String text) {
        // The buttons are looked up among the children of the deregister banner's parent; every
        // Button whose text matches is clicked, and a label with the same text is passed over
        // because it is not a Button.
        ViewGroup form = (ViewGroup) profile.findViewById(res.R.id.my_profile_deregister_banner).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Button && text.contentEquals(((Button) form.getChildAt(i)).getText())) {
                form.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void preferencesChosenOnTheProfileAreSavedAndShownAgain() throws Exception {
        Activity profile = profile(registered("prefs@example.com", "Prefs1234"), "prefs@example.com", "Prefs1234");
        viewWithText(profile, profile.getString(res.R.string.preferred_notification_channel));
        Spinner language = profile.findViewById(res.R.id.my_profile_edit_preferred_language_spinner);
        Spinner notification = profile.findViewById(res.R.id.my_profile_edit_notification_spinner);
        for (int i = 0; i < language.getCount(); i++) {
            // Picks the language entry whose text is zh_SG; the server record is then expected to
            // hold zh-SG, the underscore becoming a hyphen.
            if ("zh_SG".equals(language.getItemAtPosition(i).toString())) {
                language.setSelection(i);
            }
        }
        for (int i = 0; i < notification.getCount(); i++) {
            // Picks the channel of type 2, which the server record must then hold as
            // preferredNotification 2.
            if (((NotificationChannel) notification.getItemAtPosition(i)).getChannelType() == 2) {
                notification.setSelection(i);
            }
        }
        ((CheckBox) profile.findViewById(res.R.id.my_profile_edit_receive_promotions)).setChecked(true);
        // The submit item in the action bar's menu sends the profile; the checks below poll the
        // server's stored record for the three choices.
        shadowOf(profile).clickMenuItem(res.R.id.action_profile_submit);

        JsonNode customer = AccountOps.stored("prefs@example.com").path("customer");
        waitFor(() -> "zh-SG".equals(customer.path("preferredLanguage").asText()));
        assertEquals(2, customer.path("preferredNotification").asInt());
        assertTrue(customer.path("receivePromotions").asBoolean());

        CustomerService.getInstance().logout();
        // After log-out, a new log-in and a new profile screen must select the same language,
        // channel type 2 and the promotions box again.
        Activity again = profile(home(), "prefs@example.com", "Prefs1234");
        assertEquals("zh_SG", ((Spinner) again.findViewById(res.R.id.my_profile_edit_preferred_language_spinner))
                .getSelectedItem().toString());
        assertEquals(2, (int) ((NotificationChannel) ((Spinner) again.findViewById(res.R.id.my_profile_edit_notification_spinner))
                .getSelectedItem()).getChannelType());
        assertTrue(((CheckBox) again.findViewById(res.R.id.my_profile_edit_receive_promotions)).isChecked());
    }

    @Test
    public void aVerifiedChannelShowsAsVerifiedAndBecomesThePreferredOne() throws Exception {
        Activity profile = profile(registered("channels@example.com", "Channels123"), "channels@example.com", "Channels123");
        press(profile, profile.getString(res.R.string.profile_channels_button));
        Activity list = next(profile);
        // Each channel row shows its value followed by its state in brackets: the phone with the
        // resend label, the e-mail with the verified label; tapping the verified one closes the
        // list and sets the session customer's preferred notification to 1.
        viewWithText(list, "91234567 (" + list.getString(res.R.string.resend_verification) + ")");
        tap(list, "channels@example.com (" + list.getString(res.R.string.verified) + ")");
        assertTrue(list.isFinishing());
        assertEquals(1, (int) CustomerSession.getInstance().getCustomer().getPreferredNotification());
    }

    @Test
    public void aDeregisteredAccountCannotLogIn() throws Exception {
        Activity profile = profile(registered("leaving@example.com", "Leaving123"), "leaving@example.com", "Leaving123");
        press(profile, profile.getString(res.R.string.myprofile_dereg_title));
        // The dialog's negative button is the one that confirms here: after it, the app logs the
        // customer out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !CustomerService.getInstance().isLoggedIn());
        // The deregistration page opens in the browser; its form is sent with the account's e-mail and password.
        Intent page = shadowOf(profile).getNextStartedActivity();
        // The page is opened as an ACTION_VIEW intent with its address as data, which browse then
        // loads and posts to.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(browse(page.getDataString(), null).contains("<form"));
        browse(page.getDataString(), "userName=leaving%40example.com&password=Leaving123");

        // Logging in again with the same e-mail and password now only shows the login error.
        Activity login = fromDrawer(home(), "Log in");
        type(login, ViewIds.login_email, "leaving@example.com");
        type(login, ViewIds.login_password, "Leaving123");
        login.findViewById(ViewIds.login_submit).performClick();
        View error = login.findViewById(ViewIds.login_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    /** The page at the address as a browser loads it; with a body, the page's form sent. */
    private static String browse(String address, String form) throws Exception {
        // Opens the connection itself; with a form, setDoOutput(true) makes HttpURLConnection send
        // a POST carrying the urlencoded body, and without one the request stays a GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException for an error status, so a refused page fails the
        // test instead of returning its text; the whole reply is decoded as UTF-8.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void logInWithThePasswordAndChangeTheMobileNumber() throws Exception {
        sso(false);
        Activity login = fromDrawer(home(), "Log in");
        // With single sign-on off, the plain LoginActivity opens, and the password alone leads
        // back to home with no code step.
        assertTrue(login instanceof LoginActivity);
        Activity profile = fromDrawer(logIn(login, "member@example.com", "Member123"), "My profile");
        assertTrue(profile instanceof ProfileActivity);
        viewWithText(profile, "Mei");

        tap(profile, profile.getString(res.StringIds.edit_mobile_title));
        Activity edit = next(profile);
        assertTrue(edit instanceof EditDetailsActivity);
        type(edit, ViewIds.edit_details_input, "98765432");
        tap(edit, edit.getString(res.R.string.save_card));
        Activity verify = next(edit);
        assertTrue(verify instanceof VerifyNotificationChannelActivity);
        viewWithText(verify, verify.getString(res.R.string.text_Text_message_sent_to));
        // "Send again" goes to the number on screen, not to the account's own.
        String first = ProfileOps.lastCode("98765432");
        tap(verify, verify.getString(res.R.string.resend_code));
        String sent = verify.getString(res.R.string.text_message_verification_code_sent);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // The last entry of ProfileOps.sent holds the number at index 0, so this checks where the
        // resent code went.
        assertEquals("98765432", ProfileOps.sent.get(ProfileOps.sent.size() - 1)[0]);
        assertFalse(first.equals(ProfileOps.lastCode("98765432")));

        // The message's link confirms the code the server sent to the number.
        RestClient.call("verifyNotificationChannel", Void.class, "channelId", verify.getIntent().getLongExtra("id", -1),
                "code", ProfileOps.lastCode("98765432"));
        // The channel id comes from the verify screen's "id" extra, -1 being only the default; the
        // save task runs with a null argument and get() blocks until it ends, then the channel
        // with that id is picked from the list it returns, findFirst().get() failing the test if
        // there is none.
        NotificationChannel phone = new NotificationChannelsSaveTask(null).execute("member@example.com").get()
                .getNotificationChannelList().stream()
                .filter(c -> c.getChannelId() == verify.getIntent().getLongExtra("id", -1)).findFirst().get();
        assertEquals("98765432", phone.getChannelValue());
        assertTrue(phone.getVerified());
    }

    @Test
    public void activateByCodeAfterAResend() throws Exception {
        sso(false);
        Activity home = home();
        CustomerInfo info = new CustomerInfo();
        info.setUserName("new@example.com");
        info.setEmailAddress("new@example.com");
        info.setFirstName("Siew Ling");
        info.setPassword("Activate123");
        // Registered without the activation step, so logging in with this password leads to
        // ActivateActivity.
        CustomerService.getInstance().loginWithCustomer(info, "", "");
        // The code mailed at registration; after the resend the latest mail must hold a different
        // one.
        String first = code("new@example.com");

        Activity activate = logIn(fromDrawer(home, "Log in"), "new@example.com", "Activate123");
        assertTrue(activate instanceof ActivateActivity);
        tap(activate, activate.getString(res.R.string.resend_code));
        String resent = activate.getString(res.StringIds.activationCodeResent);
        waitFor(() -> resent.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.equals(code("new@example.com")));

        // The old code is typed first: the server refuses it, the wait ends when a toast other
        // than the resend one appears, and the account stays unactivated.
        type(activate, ViewIds.activateCode, first);
        tap(activate, activate.getString(res.R.string.verify_btn_verify));
        waitFor(() -> !resent.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountOps.stored("new@example.com").path("activated").asBoolean());

        type(activate, ViewIds.activateCode, code("new@example.com"));
        tap(activate, activate.getString(res.R.string.verify_btn_verify));
        next(activate);
        assertTrue(AccountOps.stored("new@example.com").path("activated").asBoolean());
    }
}
