package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import address.format.CustomerService;
import app.api.RestClient;
import app.navigation.App;
import app.tasks.NotificationChannelsSaveTask;
import drawer.menu.DrawerItem;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.customer.ActivateActivity;
import sg.com.brabera.mcdonalds.activity.customer.LoginActivity;
import sg.com.brabera.mcdonalds.activity.customer.SSOLoginActivity;
import sg.com.brabera.mcdonalds.activity.customer.VerificationActivity;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.mcdonalds.activity.preferences.EditDetailsActivity;
import sg.com.brabera.mcdonalds.activity.preferences.ProfileActivity;
import sg.com.brabera.mcdonalds.activity.preferences.ProfileSSOActivity;
import sg.com.brabera.mcdonalds.activity.preferences.VerifyNotificationChannelActivity;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;
import standin.AccountOps;
import standin.ProfileOps;
import testing.AppTest;

/**
 * The account chains from home's drawer through the real screens: log in (with the code in a
 * single sign-on market, the password alone in others), the profile, a changed contact detail,
 * log-out; activation by code.
 */
public class AccountChainTest extends AppTest {

    @After
    public void singleSignOnAgain() {
        sso(true);
    }

    private static void sso(boolean enabled) {
        server.data.with("settings").put("mobile.sso.enabled", String.valueOf(enabled));
    }

    private static Activity home() {
        App.setForeground(false);
        return next(launch(StartupActivity.class));
    }

    private static List<String> drawer(Activity home) {
        ListAdapter adapter = ((ListView) home.findViewById(ViewIds.drawer_list)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof DrawerItem ? ((DrawerItem) item).getTitle() : "");
        }
        return titles;
    }

    private static Activity fromDrawer(Activity home, String title) {
        ((ListView) home.findViewById(ViewIds.drawer_list)).performItemClick(null, drawer(home).indexOf(title), 0);
        return next(home);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Activity logIn(Activity login, String userName, String password) {
        type(login, ViewIds.login_email, userName);
        type(login, ViewIds.login_password, password);
        login.findViewById(ViewIds.login_submit).performClick();
        return next(login);
    }

    private static String code(String userName) {
        return AccountOps.lastMail(userName).path("code").asText();
    }

    @Test
    public void logInWithTheCodeFromTheDrawerSeeTheProfileAndLogOut() {
        Activity login = fromDrawer(home(), "Log in");
        assertTrue(login instanceof SSOLoginActivity);
        Activity verification = logIn(login, "member@example.com", "Member123");
        assertTrue(verification instanceof VerificationActivity);
        type(verification, ViewIds.verification_code_input, code("member@example.com"));
        verification.findViewById(ViewIds.verification_btn_submit).performClick();
        waitFor(verification::isFinishing);
        shadowOf(login).receiveResult(verification.getIntent(), shadowOf(verification).getResultCode(),
                shadowOf(verification).getResultIntent());

        Activity home = next(login);
        assertTrue(drawer(home).contains("Log out"));
        Activity profile = fromDrawer(home, "My profile");
        assertTrue(profile instanceof ProfileSSOActivity);
        viewWithText(profile, "Mei");

        Activity guestHome = fromDrawer(home, "Log out");
        assertFalse(CustomerService.getInstance().isLoggedIn());
        assertTrue(drawer(guestHome).contains("Log in"));
    }

    @Test
    public void logInWithThePasswordAndChangeTheMobileNumber() throws Exception {
        sso(false);
        Activity login = fromDrawer(home(), "Log in");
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

        // The message's link confirms the code the server sent to the number.
        RestClient.call("verifyNotificationChannel", Void.class, "channelId", verify.getIntent().getLongExtra("id", -1),
                "code", ProfileOps.lastCode("98765432"));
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
        CustomerService.getInstance().loginWithCustomer(info, "", "");
        String first = code("new@example.com");

        Activity activate = logIn(fromDrawer(home, "Log in"), "new@example.com", "Activate123");
        assertTrue(activate instanceof ActivateActivity);
        tap(activate, activate.getString(res.R.string.resend_code));
        String resent = activate.getString(res.StringIds.activationCodeResent);
        waitFor(() -> resent.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.equals(code("new@example.com")));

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
