package sg.com.brabera.mcdonalds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import standin.AccountOps;
import testing.AppTest;

public class PopupAlertActivityTest extends AppTest {

    /** A customer yet to give the privacy opt-ins is asked for them after logging in, and not again. */
    @Test
    public void theOptInPopupComesAfterLogInSavesTheChosenOptInsAndDoesNotComeAgain() throws Exception {
        // logIn returns home, which then starts the popup.
        Activity home = logIn("kai@example.com", "Kaiong123");
        Activity popup = next(home);
        assertEquals(PopupAlertActivity.class, popup.getClass());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your privacy choices", shadowOf(dialog).getTitle().toString());
        ((CheckBox) dialog.findViewById(ViewIds.checkBoxterms_conditions)).setChecked(true);
        // With only the terms ticked, saving is refused.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The terms and the age limit are both required.
        assertEquals("Please confirm that you are of the minimum age", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(ViewIds.checkboxage_limit)).setChecked(true);
        ((CheckBox) dialog.findViewById(ViewIds.checkbox_receive_promo_msg)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The popup finishes only after the save completes.
        waitFor(popup::isFinishing);
        assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());
        List<Boolean> saved = new ArrayList<>();
        // The stored account's opt-ins are read in the order the server keeps them.
        for (JsonNode optin : AccountOps.stored("kai@example.com").path("customer").path("customerOptin")) {
            saved.add(optin.path("isOptedin").asBoolean());
        }
        // Five stored flags, three of them true for the three boxes ticked.
        assertEquals(Arrays.asList(true, true, false, true, false), saved);

        fromMore("Log out");
        Activity again = logIn("kai@example.com", "Kaiong123");
        // Idling lets any pending start happen, so a missing popup is a real result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
