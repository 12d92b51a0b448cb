package sg.com.brabera.mcdonalds.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import address.format.AddressFormatter;
import app.api.MaintenanceCache;
import app.config.AppData;
import app.config.CartManager;
import app.config.CustomerSession;
import app.navigation.App;
import res.R;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.address.OobSaveEmail;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import testing.AppTest;

/** Starting an order: a new delivery address, a delivery time, then the store the server finds. */
public class SelectDeliveryDetailsTest extends AppTest {

    @Before
    public void settings() throws Exception {
        // What start-up leaves: the configuration, the server's settings, the app in the foreground.
        ConfigManager.load2();
        App.setForeground(true);
        AppData.getInstance().setSettings(MaintenanceCache.getSettings(true));
        AppData.getInstance().setItemsByKey(new HashMap<>());
        CustomerSession.resetInstance();
        CartManager.reset();
    }

    /** Adds an address through the form and asks to order now; the screen that opens. */
    private static Intent orderNowAt(String street, String postalCode) {
        ActivityController<SelectDeliveryDetailsActivity> details =
                Robolectric.buildActivity(SelectDeliveryDetailsActivity.class).setup();
        viewWithText(details.get(), "Add a new address").performClick();
        Activity edit = next(details.get());
        LinearLayout form = edit.findViewById(ViewIds.address_fields);
        ((EditText) form.getChildAt(2)).setText(street);
        ((EditText) form.getChildAt(5)).setText(postalCode);
        viewWithText(edit, "Save address").performClick();
        assertTrue(edit.isFinishing());
        details.pause().resume();
        waitFor(() -> visibleTexts(details.get()).contains(street + "\nS(" + postalCode + ")"));
        viewWithText(details.get(), "Continue").performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(details.get()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void addressInsideAnAreaStartsTheOrder() {
        Intent started = orderNowAt("4 Tampines Central", "529509");
        assertEquals(started.getComponent().getPackageName() + ".activity.order.OrderActivity", started.getComponent().getClassName());
        assertEquals(MarketUtils.OrderType.IMM, CartManager.getInstance().getOrderType());
        assertTrue(PreferenceStore.getBoolean2(PreferenceStore.PrefKey.address_timeout));
        assertEquals(AddressFormatter.getInstance().format(CustomerSession.getInstance().getDeliveryAddress()),
                PreferenceStore.getPlainStringFromAppPrefs(PreferenceStore.PrefKey.firstSelectAddress));
    }

    @Test
    public void addressOutsideEveryAreaLeavesAnEmail() {
        Intent started = orderNowAt("10 Marina Boulevard", "018956");
        assertEquals(OobSaveEmail.class.getName(), started.getComponent().getClassName());
        OobSaveEmail oob = launch(OobSaveEmail.class, started);
        ((EditText) oob.findViewById(R.id.email)).setText("ann@example.com");
        ((CheckBox) oob.findViewById(R.id.chk_agree)).setChecked(true);
        viewWithText(oob, "Submit").performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Thank you".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }
}
