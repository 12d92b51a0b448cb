package sg.com.brabera.mcdonalds.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import address.format.CustomerService;
import app.config.CustomerSession;
import app.navigation.App;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.wos.rests.v2.data.business.CustomerOptin;
import testing.AppTest;

public class PopupAlertActivityTest extends AppTest {

    /** The privacy opt-in popup saves the opt-ins chosen on the customer's account. */
    @Test
    public void theOptInDialogSavesTheChosenOptIns() throws Exception {
        ConfigManager.load2();
        App.setForeground(false);
        CustomerService service = CustomerService.getInstance();
        service.login("member@example.com", "Member123");
        CustomerSession.getInstance().setCustomerInfo(service.fetchCustomerInfo());
        Activity home = next(launch(StartupActivity.class));

        App.showPopupAlert("gdprUpdate", null, false);
        Activity popup = next(home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your privacy choices", shadowOf(dialog).getTitle().toString());
        ((CheckBox) dialog.findViewById(ViewIds.checkBoxterms_conditions)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The terms and the age limit are both required.
        assertEquals("Please confirm that you are of the minimum age", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(ViewIds.checkboxage_limit)).setChecked(true);
        ((CheckBox) dialog.findViewById(ViewIds.checkbox_receive_promo_msg)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(popup::isFinishing);
        assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());
        List<Boolean> saved = new ArrayList<>();
        for (CustomerOptin optin : service.fetchCustomerInfo().getCustomerOptin()) {
            saved.add(optin.getIsOptedin());
        }
        assertEquals(Arrays.asList(true, true, false, true, false), saved);
    }
}
