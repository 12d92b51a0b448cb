/*
 * Exercises the contact-us form for a logged-in member against the server fixture inherited from
 * AppTest. Before each test, it loads config, empties the server's feedback list, logs the member
 * in and stores the fetched customer info in the session. It then opens the form from the More
 * menu, waits for a captcha and types a message. Each test submits with the right captcha answer,
 * a wrong one, or an empty message. It then checks the stored feedback record, the toast, and
 * whether a new captcha hash replaced the old one.
 */
package sg.com.brabera.mcdonalds.activity.contactUs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import address.format.CustomerService;
import app.config.CustomerSession;
import app.navigation.App;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import testing.AppTest;

public class ContactUsActivityTest extends AppTest {

    private ContactUsActivity form;

    /** A member opens contact-us from the More menu: the form comes filled in, with a captcha. */
    @Before
    public void aMemberOpensTheForm() throws Exception {
        ConfigManager.load2();
        App.setForeground(false);
        // Emptying the list first means index 0 and a size of 0 below refer only to this test's
        // own submission.
        server.list("feedback").removeAll();
        CustomerService service = CustomerService.getInstance();
        service.login("member@example.com", "Member123");
        CustomerSession.getInstance().setCustomerInfo(service.fetchCustomerInfo());
        form = (ContactUsActivity) fromMore("Contact us");
        waitFor(() -> form.getCaptchaState() != null);
        ((EditText) form.findViewById(ViewIds.feedbackMessage)).setText("The fries were cold");
    }

    /**
     * Types the captcha answer, then calls the send handler directly, passing the message field as
     * the clicked view.
     */
    private void send(String captcha) {
        ((EditText) form.findViewById(ViewIds.captchaInput)).setText(captcha);
        form.feedbackBtnClick(form.findViewById(ViewIds.feedbackMessage));
    }

    @Test
    public void theServerStoresTheFeedbackSent() {
        // The server keeps each captcha's answer under its hash in data.captchas. Looking up the
        // form's current hash there therefore yields the code that will be accepted.
        send(server.data.with("captchas").path(form.getCaptchaState().getHash()).asText());
        waitFor(() -> "Thank you, your feedback has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        JsonNode feedback = server.list("feedback").get(0);
        assertEquals("Mei Tan", feedback.path("senderName").asText());
        assertEquals("91234567", feedback.path("phoneNumber").asText());
        assertEquals("Food quality", feedback.path("subject").asText());
        assertEquals("The fries were cold", feedback.path("message").asText());
    }

    @Test
    public void aWrongCaptchaIsRefusedAndAnotherShown() {
        String first = form.getCaptchaState().getHash();
        send("0");
        waitFor(() -> "The code you typed does not match the picture. Please try the new one.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> form.getCaptchaState() != null && !first.equals(form.getCaptchaState().getHash()));
        assertEquals(0, server.list("feedback").size());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ((EditText) form.findViewById(ViewIds.feedbackMessage)).setText("");
        // A correct captcha is sent, so the error on the message field and the absence of any
        // toast come from the empty-message check alone.
        send(server.data.with("captchas").path(form.getCaptchaState().getHash()).asText());
        assertNotNull(((EditText) form.findViewById(ViewIds.feedbackMessage)).getError());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
