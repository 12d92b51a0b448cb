/*
 * Drives the saved-card screens end to end against the server and the payment gateway. A card form
 * is filled in, GatewayWebView captures the post the screen's web view would send, and the test
 * submits that post itself; the account's tokens are then read back from CustomerService. addCard,
 * openCard and saveCard chain these steps: launch, fill, wait for the post, submit, and wait for
 * the screen to finish. Every test except the brand check logs in first.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import address.format.CustomerService;
import app.card.CardTypeDetector;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.card.AddNewCardActivity;
import sg.com.brabera.mcdonalds.activity.card.SavedCardsActivity;
import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;

/**
 * Installs the capturing shadow for every WebView in these tests, so postUrl stores the form
 * instead of loading it.
 */
@Config(shadows = GatewayWebView.class)
public class SavedCardsTest extends AppTest {

    /**
     * Two years past the current year, so a December expiry built from it lies in the future
     * whenever the test runs.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2);

    @Test
    public void addTwoCardsMakeTheSecondDefaultChangeTheFirstsExpiryAndDeleteIt() throws Exception {
        logIn("ann@example.com", "Annlee123");
        SavedCardsActivity cards = launch(SavedCardsActivity.class);
        waitFor(() -> cards.findViewById(ViewIds.d0).getVisibility() == View.VISIBLE);
        addCard(cards, "4111111111111111");
        // The list is launched again after the add and waited on until it holds one row; the
        // number is masked in groups of four with the last four digits shown.
        SavedCardsActivity list = launch(SavedCardsActivity.class);
        waitFor(() -> list.getListView().getCount() == 1);
        assertTrue(visibleTexts(list).contains("**** **** **** 1111"));
        addCard(list, "5555555555554444");

        List<CustomerTokenInfo> saved = CustomerService.getInstance().getCustomerTokens("SOP");
        // The cards come back in the order they were added: the number starting with 4 is typed as
        // visa and the one starting with 5 as mastercard, and the first card added is the default.
        assertEquals("visa", saved.get(0).getCardType());
        assertEquals("mastercard", saved.get(1).getCardType());
        assertTrue(saved.get(0).getCardDefault());

        // Checking the second card's default box and saving moves the default to it; the first
        // card's expiry month is then changed to 07 on its own edit screen.
        Activity edit = openCard(1);
        ((CheckBox) edit.findViewById(ViewIds.defaultCardCheckBox)).setChecked(true);
        saveCard(edit);
        edit = openCard(0);
        ((EditText) edit.findViewById(ViewIds.cardExpiryMonth)).setText("07");
        saveCard(edit);
        saved = CustomerService.getInstance().getCustomerTokens("SOP");
        assertFalse(saved.get(0).getCardDefault());
        assertTrue(saved.get(1).getCardDefault());
        assertEquals("07", saved.get(0).getCardExpiryMonth());

        Activity delete = openCard(0);
        viewWithText(delete, "Delete").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(delete::isFinishing);
        saved = CustomerService.getInstance().getCustomerTokens("SOP");
        assertEquals(1, saved.size());
        // Only the second card remains; its masked number keeps the first six and the last four
        // digits.
        assertEquals("555555******4444", saved.get(0).getMaskedPan());
    }

    @Test
    public void aThirteenDigitCardShowsItsLastDigits() throws Exception {
        logIn("kai@example.com", "Kaiong123");
        SavedCardsActivity cards = launch(SavedCardsActivity.class);
        waitFor(() -> cards.findViewById(ViewIds.d0).getVisibility() == View.VISIBLE);
        addCard(cards, "4222222222222");
        SavedCardsActivity list = launch(SavedCardsActivity.class);
        waitFor(() -> list.getListView().getCount() == 1);
        // Thirteen digits are masked in groups of four from the front, with the last four shown:
        // digits 10 to 13 are 2222, so the third group reads *222 and the fourth holds the single
        // 2.
        assertTrue(visibleTexts(list).contains("**** **** *222 2"));
    }

    @Test
    public void theBrandIsToldByTheNumbersLeadingDigits() {
        CardTypeDetector detector = CardTypeDetector.getInstance();
        // A number written with spaces is still typed; a number whose leading digits match none of
        // the detector's brands gives an empty string.
        assertEquals("001", detector.getCardType("4111 1111 1111 1111"));
        assertEquals("002", detector.getCardType("2221000000000009"));
        assertEquals("003", detector.getCardType("378282246310005"));
        assertEquals("007", detector.getCardType("3530111333300000"));
        assertEquals("", detector.getCardType("6011111111111117"));
    }

    @Test
    public void anExpiredDateIsRefusedOnTheScreenAndNothingIsSent() throws Exception {
        logIn("ann@example.com", "Annlee123");
        // January of last year is past whatever the current month is, so the form refuses the date
        // before posting, and the error sits on the field that fill puts the year into.
        AddNewCardActivity form = fill(launch(AddNewCardActivity.class), "4111111111111111", "01",
                String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1));
        viewWithText(form, "Add card").performClick();
        assertEquals("The card's expiry date is not valid", ((EditText) form.findViewById(ViewIds.r1)).getError().toString());
        // No gateway post was captured, so nothing left the screen.
        assertFalse(GatewayWebView.posted((WebView) form.findViewById(ViewIds.k2)));
    }

    @Test
    public void aNumberThatFailsTheCardCheckIsRefusedByTheGateway() throws Exception {
        logIn("ann@example.com", "Annlee123");
        // Raising the last digit of a valid number by one breaks its check digit, so the gateway
        // refuses the card once the post is submitted.
        AddNewCardActivity form = fill(launch(AddNewCardActivity.class), "4111111111111112", "12", YEAR);
        viewWithText(form, "Add card").performClick();
        WebView page = (WebView) form.findViewById(ViewIds.k2);
        waitFor(() -> GatewayWebView.posted(page));
        GatewayWebView.submit(page);
        assertEquals("The card could not be added", ShadowToast.getTextOfLatestToast());
        // The account keeps the cards of its other tests.
        assertTrue(CustomerService.getInstance().getCustomerTokens("SOP").stream()
                .noneMatch(card -> card.getMaskedPan().endsWith("1112")));
    }

    @Test
    public void aCardIsTurnedIntoATokenWhereTheGatewayIsVeritrans() throws Exception {
        // The setting is switched for this test only and set back in finally to the value the
        // other tests use, so they reach the gateway through the web view again.
        server.data.with("settings").put("cashless.external.platform", "VERITRANS");
        try {
            logIn("ann@example.com", "Annlee123");
            AddNewCardActivity form = fill(launch(AddNewCardActivity.class), "4111111111111111", "12", YEAR);
            ((EditText) form.findViewById(ViewIds.p1)).setText("123");
            viewWithText(form, "Add card").performClick();
            // No web view post is submitted on this path; the test waits only for the success
            // toast.
            waitFor(() -> "Card added".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.data.with("settings").put("cashless.external.platform", "CYBERSOURCE");
        }
    }

    /**
     * Puts a holder name, the number, the expiry month and the year into four of the form's
     * fields, leaving any other field as it is.
     */
    private static AddNewCardActivity fill(AddNewCardActivity form, String number, String month, String year) {
        ((EditText) form.findViewById(ViewIds.t1)).setText("Ann Lee");
        ((EditText) form.findViewById(ViewIds.u1)).setText(number);
        ((EditText) form.findViewById(ViewIds.q1)).setText(month);
        ((EditText) form.findViewById(ViewIds.r1)).setText(year);
        return form;
    }

    private static void addCard(Activity from, String number) throws Exception {
        viewWithText(from, "Add new card").performClick();
        // The form is the screen the click starts, and it gets a December expiry in YEAR.
        AddNewCardActivity form = fill((AddNewCardActivity) next(from), number, "12", YEAR);
        viewWithText(form, "Add card").performClick();
        WebView page = (WebView) form.findViewById(ViewIds.k2);
        // The post is captured only after the form accepts its fields, so the test waits for it,
        // submits it, then waits for the form to finish.
        waitFor(() -> GatewayWebView.posted(page));
        GatewayWebView.submit(page);
        waitFor(form::isFinishing);
    }

    private static Activity openCard(int position) {
        // A fresh list is launched on every call, so its rows reflect the tokens saved so far.
        SavedCardsActivity list = launch(SavedCardsActivity.class);
        ListView view = list.getListView();
        // Both counts are checked because the adapter can hold a row before the list has laid out
        // its view, and getChildAt returns only laid-out rows.
        waitFor(() -> view.getCount() > position && view.getChildCount() > position);
        view.getChildAt(position).findViewById(ViewIds.h5).performClick();
        return next(list);
    }

    private static void saveCard(Activity edit) throws Exception {
        viewWithText(edit, "Save").performClick();
        WebView page = (WebView) edit.findViewById(ViewIds.paymentWebView);
        waitFor(() -> GatewayWebView.posted(page));
        GatewayWebView.submit(page);
        waitFor(edit::isFinishing);
        // After the save, the expiry month field must carry no error.
        assertNull(((EditText) edit.findViewById(ViewIds.cardExpiryMonth)).getError());
    }
}
