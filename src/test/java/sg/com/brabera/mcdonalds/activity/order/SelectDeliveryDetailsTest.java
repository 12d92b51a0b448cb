/*
 * Tests the start of an order: adding a delivery address through the address page's bridge,
 * choosing a delivery time from the slots a store offers, and the outcome of the server's store
 * lookup, which is either an order screen or an email form when no area covers the address. The
 * @Before resets the configuration, the settings, the session and the cart, so no address or store
 * carries over from an earlier test. The static helpers (enterAddress, detailsFromHome,
 * addAddress, slotsOffered) are also used by OrderJourneyTest and are meant to be called in that
 * order.
 */
package sg.com.brabera.mcdonalds.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import address.format.AddressFormatter;
import app.api.MaintenanceCache;
import app.config.AppData;
import app.config.CartManager;
import app.config.CustomerSession;
import app.navigation.App;
import res.R;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.address.AddressEditJsBridge;
import sg.com.brabera.mcdonalds.activity.address.OobSaveEmail;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.DialogUtils;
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
        // The argument true is passed when loading the settings, and the items map is emptied so
        // no keyed items are left from earlier runs.
        AppData.getInstance().setSettings(MaintenanceCache.getSettings(true));
        AppData.getInstance().setItemsByKey(new HashMap<>());
        // Without these resets an address or store chosen in another test would already be in use.
        CustomerSession.resetInstance();
        CartManager.reset();
    }

    /**
     * Does the address page's part through the screen's bridge, as the page's script would: frames
     * the address service the bridge names and starts it; when Save asks for the address, posts the
     * service's fields and hands the bridge the service's answer.
     */
    static void enterAddress(Activity edit, String street, String postalCode) throws Exception {
        // The bridge is the object the web view exposes to its page under the name "apa".
        AddressEditJsBridge bridge = (AddressEditJsBridge) shadowOf((WebView) edit.findViewById(ViewIds.web_view))
                .getJavascriptInterface("apa");
        String serviceUrl = bridge.getApaIframeUrl();
        // Before Save, the bridge already has the frame's start message but has not been asked to
        // save.
        assertNotNull(bridge.getInitApaFrameJsonMessage());
        assertFalse(bridge.shouldSaveAddress());
        viewWithText(edit, "Save address").performClick();
        // Save address flips the bridge into saving and gives it the submit message the page would
        // send.
        assertTrue(bridge.shouldSaveAddress());
        assertNotNull(bridge.getApaSubmitJsonMessage());
        HttpURLConnection service = (HttpURLConnection) new URL(serviceUrl).openConnection();
        service.setDoOutput(true);
        service.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = service.getOutputStream()) {
            // The service's form fields carry the street (URL-encoded) and the postal code
            // (digits, sent as they are).
            out.write(("f9=" + URLEncoder.encode(street, "UTF-8") + "&f12=" + postalCode).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = service.getInputStream()) {
            // The service's reply is handed over as the page would hand it, which completes the
            // save.
            bridge.pushApaJsonMessage(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** From home's Order now: the order screen asks for the delivery details while there is no address. */
    static ActivityController<SelectDeliveryDetailsActivity> detailsFromHome() {
        Activity home = next(launch(StartupActivity.class));
        home.findViewById(ViewIds.txt_order_now).performClick();
        Activity start = next(home);
        assertEquals(OrderActivity.class, start.getClass());
        // Asked for on resume and again when the store lookup fails.
        Intent[] started = new Intent[1];
        for (int i = 0; i < 2; i++) {
            // Clearing it on each pass makes waitFor take a newly started intent and not the
            // previous one.
            started[0] = null;
            waitFor(() -> (started[0] = shadowOf(start).getNextStartedActivity()) != null);
            assertEquals(SelectDeliveryDetailsActivity.class.getName(), started[0].getComponent().getClassName());
        }
        // The screen is built from the second intent, so it gets the same extras the order screen
        // sent.
        return Robolectric.buildActivity(SelectDeliveryDetailsActivity.class, started[0]).setup();
    }

    /** Adds an address through the address page; it shows in the list. */
    static void addAddress(ActivityController<SelectDeliveryDetailsActivity> details, String street, String postalCode)
            throws Exception {
        viewWithText(details.get(), "Add a new address").performClick();
        Activity edit = next(details.get());
        enterAddress(edit, street, postalCode);
        // The editor finishes once the address is saved; before that the list would not contain
        // it.
        waitFor(edit::isFinishing);
        // Pausing and resuming makes the details screen read its address list again, and the new
        // row then shows.
        details.pause().resume();
        waitFor(() -> visibleTexts(details.get()).contains(street + "\nS(" + postalCode + ")"));
    }

    /** Deliver later, Continue: the picker of the slots offered. */
    static DialogUtils.NumberPickerDialog slotsOffered(Activity details) {
        viewWithText(details, "Deliver later").performClick();
        viewWithText(details, "Continue").performClick();
        // Both checks are needed: the latest dialog can be the picker before it shows, or another
        // kind of dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils.NumberPickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (DialogUtils.NumberPickerDialog) ShadowDialog.getLatestDialog();
    }

    /** The address of the row whose box is ticked, or null. */
    static String ticked(Activity details) {
        ListView list = details.findViewById(ViewIds.address_list);
        // Only rows that are laid out are scanned, and the first ticked one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CheckBox) list.getChildAt(i).findViewById(R.id.cb_select)).isChecked()) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.address1)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aGuestsAddressInUseStaysTickedWhenTheDeliveryDetailsOpenAgain() throws Exception {
        String tampines = "4 Tampines Central 5\nS(529509)";
        ActivityController<SelectDeliveryDetailsActivity> details = detailsFromHome();
        addAddress(details, "4 Tampines Central 5", "529509");
        addAddress(details, "3 Orchard Turn", "238801");
        // A newly added address becomes the ticked one.
        assertEquals("3 Orchard Turn\nS(238801)", ticked(details.get()));
        touchRow(details.get().findViewById(ViewIds.address_list), tampines, 50);
        waitFor(() -> tampines.equals(ticked(details.get())));
        viewWithText(details.get(), "Continue").performClick();
        Activity order = next(details.get());
        waitFor(() -> visibleTexts(order).contains(tampines));

        // Opened again from the order screen: the address in use is ticked, and Continue keeps it and its store.
        tap(order, tampines);
        Activity again = next(order);
        waitFor(() -> ticked(again) != null);
        assertEquals(tampines, ticked(again));
        viewWithText(again, "Continue").performClick();
        assertEquals(OrderActivity.class, next(again).getClass());
        // The session's delivery address is still Tampines after the second Continue, and its
        // store is still 1002.
        assertEquals(tampines, AddressFormatter.getInstance().format(CustomerSession.getInstance().getDeliveryAddress()));
        assertEquals("1002", CartManager.getInstance().getStore().getStoreNumber());
    }

    @Test
    public void addressInsideAnAreaStartsTheOrder() throws Exception {
        ActivityController<SelectDeliveryDetailsActivity> details =
                Robolectric.buildActivity(SelectDeliveryDetailsActivity.class).setup();
        addAddress(details, "4 Tampines Central", "529509");
        viewWithText(details.get(), "Continue").performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(details.get()).getNextStartedActivity()) != null);
        // The expected class name is built from the intent's own package, so the check holds for
        // whatever package the app is built under.
        assertEquals(started[0].getComponent().getPackageName() + ".activity.order.OrderActivity", started[0].getComponent().getClassName());
        // Without Deliver later the order type is immediate (IMM).
        assertEquals(MarketUtils.OrderType.IMM, CartManager.getInstance().getOrderType());
        assertTrue(PreferenceStore.getBoolean(PreferenceStore.PrefKey.address_timeout));
        // The address in use is saved to preferences in the same formatted form the screens show.
        assertEquals(AddressFormatter.getInstance().format(CustomerSession.getInstance().getDeliveryAddress()),
                PreferenceStore.getPlainStringFromAppPrefs(PreferenceStore.PrefKey.firstSelectAddress));
    }

    @Test
    public void aBlockedSlotIsNotOfferedAndTheTappedAddressOutsideEveryAreaLeavesAnEmail() throws Exception {
        ActivityController<SelectDeliveryDetailsActivity> details = detailsFromHome();
        addAddress(details, "10 Marina Boulevard", "018956");
        addAddress(details, "1 Orchard Road", "238801");
        // Blocked slots must be loaded before the picker opens; otherwise 12:00 would still be
        // offered.
        waitFor(() -> AppData.getInstance().getBlockedSlots() != null);

        // The newest address is ticked: Orchard's slots, each half hour of a day while it is open,
        // but for 12:00, which the store blocks.
        DialogUtils.NumberPickerDialog picker = slotsOffered(details.get());
        List<String> times = new ArrayList<>();
        for (String label : ((NumberPicker) picker.findViewById(R.id.numberPicker)).getDisplayedValues()) {
            // Each label ends with the time as HH:mm, so its last five characters are compared.
            times.add(label.substring(label.length() - 5));
        }
        assertTrue(times.contains("12:30"));
        assertFalse(times.contains("12:00"));
        // Here the positive button just closes the picker; the test goes on with another address.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The tapped address is the one chosen.
        tap(details.get(), "10 Marina Boulevard\nS(018956)");
        viewWithText(details.get(), "Continue").performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(details.get()).getNextStartedActivity()) != null);
        assertEquals(OobSaveEmail.class.getName(), started[0].getComponent().getClassName());
        // The email form is launched from the started intent, so it gets the extras the details
        // screen set.
        OobSaveEmail oob = launch(OobSaveEmail.class, started[0]);
        ((EditText) oob.findViewById(R.id.email)).setText("ann@example.com");
        ((CheckBox) oob.findViewById(R.id.chk_agree)).setChecked(true);
        viewWithText(oob, "Submit").performClick();
        // The title is a CharSequence, so contentEquals compares its text whatever its type.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Thank you".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }
}
