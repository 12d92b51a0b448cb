/*
 * Exercises the customer's notification channels and profile details against the server the tests
 * run with. Each test logs in, drives the app's tasks or REST calls, and checks the outcome on
 * screen, in the server's stored account, or in the refusal codes the server returns. run executes
 * a task, waits for its result and rethrows any exception the task kept, so a failed call fails
 * the test. refusal expects an add to be refused and returns the refusal's code.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;

import app.api.ApiException;
import app.api.CustomerApi;
import app.api.RestClient;
import app.config.AppData;
import app.config.CustomerSession;
import app.tasks.AddNotificationChannelByIdTask;
import app.tasks.CallbackTask;
import app.tasks.FetchMandatoryDetailsTask;
import app.tasks.NotificationChannelsSaveTask;
import app.tasks.UpdateCustomerTask;
import sg.com.brabera.mcdonalds.activity.preferences.NotificationListActivity;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;
import standin.AccountOps;
import standin.ProfileOps;

public class ProfileChannelsTest extends AppTest {

    @Test
    public void aNewPhoneChannelIsVerifiedWithTheCodeSentToIt() throws Exception {
        logIn("ann@example.com", "Annlee123");
        NotificationChannel phone = new NotificationChannel();
        phone.setChannelType(2);
        phone.setChannelValue("98765432");
        long id = run(new AddNotificationChannelByIdTask(null, "ann@example.com"), phone);
        // lastCode reads the code sent to that number, so it has to follow the add that sent it.
        String code = ProfileOps.lastCode("98765432");

        try {
            // Prefixing x makes the code wrong whatever its digits are, so the call must throw
            // with code -1 before the right code is tried.
            RestClient.call("verifyNotificationChannel", Void.class, "channelId", id, "code", "x" + code);
            fail("a wrong code verifies");
        } catch (ApiException e) {
            assertEquals(-1, e.getCode());
        }
        RestClient.call("verifyNotificationChannel", Void.class, "channelId", id, "code", code);
        // The list holds the account's own e-mail address and mobile number too.
        NotificationChannel channel = run(new NotificationChannelsSaveTask(null), "ann@example.com")
                .getNotificationChannelList().stream().filter(c -> c.getChannelType() == 2 && c.getChannelId() == id)
                .findFirst().get();
        assertEquals("98765432", channel.getChannelValue());
        assertTrue(channel.getVerified());
    }

    @Test
    public void theChannelListShowsTheOwnEmail() throws Exception {
        logIn("ann@example.com", "Annlee123");
        // As the profile does before it opens the list.
        AppData.getInstance().replaceNotificationChannels(
                run(new NotificationChannelsSaveTask(null), "ann@example.com").getNotificationChannelList());
        // The e-mail and SMS values reach the screen as intent extras, and the channel list is put
        // into AppData first.
        Activity list = launch(NotificationListActivity.class,
                new Intent().putExtra("EMAIL_VALUE", "ann@example.com").putExtra("SMS_VALUE", "91234567"));
        // Any visible text that starts with the address passes, so a label that follows the
        // address in the same text still counts.
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).stream().anyMatch(t -> t.startsWith("ann@example.com")));
    }

    @Test
    public void theSameChannelTwiceAndOnePastTheLimitAreRefused() throws Exception {
        logIn("ann@example.com", "Annlee123");
        // The account's own address is already a type 1 channel, so adding it is refused with the
        // same code as the later repeat of the first added address.
        assertEquals(-1011, refusal(1, "ann@example.com"));
        CustomerApi.addNotificationChannel(1, "a@example.com");
        assertEquals(-1011, refusal(1, "a@example.com"));
        CustomerApi.addNotificationChannel(1, "b@example.com");
        CustomerApi.addNotificationChannel(1, "c@example.com");
        // Once three addresses are added besides the account's own, the next new one is refused
        // with a different code.
        assertEquals(-1031, refusal(1, "d@example.com"));
    }

    @Test
    public void savedDetailsAreKeptAndAMissingMandatoryDetailIsReported() throws Exception {
        logIn("ann@example.com", "Annlee123");
        // The node is read before the update and checked after it, so these assertions hold only
        // if it reflects the saved record.
        JsonNode account = AccountOps.stored("ann@example.com").path("customer");
        CustomerInfo customer = CustomerSession.getInstance().getCustomerInfo();
        customer.setFirstName("Beth");
        customer.setDayOfBirth(2);
        customer.setMonthOfBirth(3);
        customer.setYearOfBirth(1990);
        customer.setDefaultPhoneNumber("99990000");
        run(new UpdateCustomerTask(null), customer);
        assertEquals("Beth", account.path("firstName").asText());
        assertEquals(1990, account.path("yearOfBirth").asInt());
        // asBoolean(true) gives true when the field is absent, so this passes only if the field is
        // present and false after the phone number is changed.
        assertFalse(account.path("isDefaultPhoneNumberVerified").asBoolean(true));

        // With every detail set, nothing mandatory is missing; a last name of a single space then
        // counts as missing, so blank values are treated like empty ones.
        assertFalse(run(new FetchMandatoryDetailsTask(null), customer).getIsMandatoryFieldsMissing());
        customer.setLastName(" ");
        assertTrue(run(new FetchMandatoryDetailsTask(null), customer).getIsMandatoryFieldsMissing());
    }

    /**
     * An add that succeeds fails the test; a refused add returns its code so the caller can
     * compare it.
     */
    private static int refusal(int type, String value) {
        try {
            CustomerApi.addNotificationChannel(type, value);
        } catch (ApiException e) {
            return e.getCode();
        }
        throw new AssertionError("added " + value);
    }

    @SafeVarargs
    private static <P, R> R run(CallbackTask<P, Void, R> task, P... params) throws Exception {
        // get blocks until the task's work ends; the task keeps any exception instead of throwing
        // it, so the exception is rethrown here, and the result is returned only when there was
        // none.
        R result = task.execute(params).get();
        if (task.getException() != null) {
            throw task.getException();
        }
        return result;
    }
}
