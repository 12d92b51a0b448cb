/*
 * Takes one favourite order through its whole life on the favourites screen. Before the test, the
 * server maps an auth token to a customer id and holds that customer's order of two BURGER items;
 * the cart is reset with an empty store. The test saves the last order under a name, then renames
 * it through the rename screen, which first refuses an empty name. It then adds the favourite back
 * to the cart and deletes it, reading the list's item strings after each step. names reads the
 * adapter's items; choose clicks a row and picks an action from the dialog that click opens.
 */
package sg.com.brabera.mcdonalds.activity.favouriteOrder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.RestClient;
import app.config.CustomerSession;
import app.config.CartManager;
import app.navigation.App;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import testing.AppTest;

public class FavouriteOrderActivityTest extends AppTest {

    @Before
    public void aCustomerWithAnOrderOfTwoBurgers() throws Exception {
        ConfigManager.load2();
        App.setForeground(true);
        // The token resolves to the same id stored in the order's customer field below, so the
        // server treats that order as this customer's.
        server.data.with("tokens").put("token-carol", "carol");
        RestClient.setAuthToken("token-carol");
        CustomerSession.getInstance().setCustomer(new CustomerInfo());
        server.list("orders").addObject().put("orderNumber", "C-3001").put("customer", "carol")
                .put("created", System.currentTimeMillis()).withArray("cartItems").addObject()
                .put("productCode", "BURGER").put("quantity", 2);
        CartManager.reset();
        CartManager.getInstance().setStoreInfo(new StoreInfo());
    }

    /**
     * Each item is read through toString. A null adapter yields an empty list rather than an
     * exception, so callers can poll before the list exists.
     */
    private static List<String> names(FavouriteOrderActivity activity) {
        ListAdapter adapter = activity.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).toString());
        }
        return names;
    }

    /**
     * The action indexes the test uses: 0 reorders into the cart, 1 opens the rename screen and 2
     * deletes.
     */
    private static void choose(FavouriteOrderActivity activity, int position, int action) {
        activity.getListView().performItemClick(null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    @Test
    public void savesTheLastOrderRenamesReordersAndDeletesIt() {
        ActivityController<FavouriteOrderActivity> screen = Robolectric.buildActivity(FavouriteOrderActivity.class).setup();
        FavouriteOrderActivity activity = screen.get();
        waitFor(() -> activity.getListAdapter() != null);
        activity.findViewById(ViewIds.favourite_add).performClick();
        // A progress dialog may come first: wait for the one that asks the name.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(ViewIds.favourite_name) != null);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(ViewIds.favourite_name)).setText("Lunch");
        // Only the dialog holding the favourite_name field is used, so a progress dialog that
        // appeared earlier is never clicked.
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(activity).equals(Arrays.asList("Lunch")));

        choose(activity, 0, 1);
        FavouriteRenameActivity rename = (FavouriteRenameActivity) next(activity);
        ((EditText) rename.findViewById(ViewIds.favourite_name)).setText("");
        rename.submitButtonClick(rename.findViewById(ViewIds.favourite_name));
        assertEquals("Please enter a name for this favourite", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(ViewIds.favourite_name)).setText("Weekday lunch");
        rename.submitButtonClick(rename.findViewById(ViewIds.favourite_name));
        waitFor(rename::isFinishing);
        // The new name is checked only after the activity goes through pause and resume. The test
        // relies on this cycle to refresh the list after the rename screen closes.
        screen.pause().resume();
        waitFor(() -> names(activity).equals(Arrays.asList("Weekday lunch")));

        choose(activity, 0, 0);
        // Reordering puts the favourite's single line into the cart with its product code and its
        // quantity of 2.
        assertEquals(1, CartManager.getCart().getCartItems().size());
        assertEquals("BURGER", CartManager.getCart().getCartItems().get(0).getProductCode());
        assertEquals(Integer.valueOf(2), CartManager.getCart().getCartItems().get(0).getQuantity());

        choose(activity, 0, 2);
        waitFor(() -> names(activity).isEmpty());
    }
}
