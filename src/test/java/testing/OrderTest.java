/*
 * Sets up each ordering test and gives subclasses helpers to fill the cart and drive screens.
 * Before each test the app is marked as in the foreground, config and app data are loaded, the
 * shared ProductCatalog is filled from a JSON resource, and the cart is reset with a fixed store.
 * After each test the customer is logged out, so the catalog, cart and session singletons are
 * rebuilt for every test. The view helpers search the view tree depth first, and answer passes a
 * result between two activities the way the platform would.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

import address.format.CartOrderManager;
import address.format.CustomerService;
import app.config.AppData;
import app.config.CartManager;
import app.config.ProductCatalog;
import app.navigation.App;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.wos.rests.v2.data.business.Choice;
import sg.com.brabera.wos.rests.v2.data.business.Customization;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;

/**
 * Base of the ordering tests: the app's config and the server's settings (as start-up loads them), a small menu (testing/order_menu.json) in the
 * catalog, a store for the order and an empty cart.
 */
public abstract class OrderTest extends AppTest {

    @Before
    public void startOrder() throws Exception {
        App.setForeground(true);
        ConfigManager.load2();
        AppData.refresh();
        // Unknown properties are ignored, so the menu file may carry fields that Product, Choice
        // or Customization lack and still be read.
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        JsonNode menu;
        // The resource name is relative to this class's package, so the classpath entry is looked
        // up under testing/.
        try (InputStream in = OrderTest.class.getResourceAsStream("order_menu.json")) {
            menu = mapper.readTree(in);
        }
        // Each of the three top-level arrays in the same tree is converted to its own type and set
        // on the catalog separately.
        ProductCatalog.getInstance().setProducts(Arrays.asList(mapper.treeToValue(menu.get("products"), Product[].class)));
        ProductCatalog.getInstance().setChoices(Arrays.asList(mapper.treeToValue(menu.get("choices"), Choice[].class)));
        ProductCatalog.getInstance().setCustomizations(Arrays.asList(mapper.treeToValue(menu.get("customizations"), Customization[].class)));
        // The cart is reset before the store is set, so the store belongs to the fresh cart and
        // not to one left over from an earlier test.
        CartManager.reset();
        StoreInfo store = new StoreInfo();
        store.setStoreNumber("S1");
        store.setLargeOrderThreshold(300);
        CartManager.getInstance().setStoreInfo(store);
    }

    @After
    public void endSession() {
        // Logging out after every test keeps one test's signed-in customer out of the next, since
        // the service is a shared instance.
        CustomerService.getInstance().logout();
    }

    protected static void addLine(String productCode, int quantity) {
        CartOrderManager manager = CartOrderManager.getInstance();
        // The product is taken from the catalog, so the code must be one that the menu resource
        // loaded; the quantity is set before the line goes into the cart.
        ShoppingCartItem item = manager.createCartItem(ProductCatalog.getInstance().getProduct(productCode));
        item.setQuantity(quantity);
        manager.addToCart(item);
    }

    /** Clicks the button with this text inside the nearest ancestor of the label that holds one. */
    protected static void clickNear(Activity activity, String label, String button) {
        View view = viewWithText(activity, label);
        // Each pass moves one level up and searches that ancestor's whole subtree, so the first
        // match lies in the smallest group around the label.
        while (view.getParent() instanceof ViewGroup) {
            view = (View) view.getParent();
            Button found = find(view, button, Button.class);
            if (found != null) {
                found.performClick();
                return;
            }
        }
        // Reached when the walk passes the root without finding the button.
        throw new AssertionError("No " + button + " near " + label);
    }

    /**
     * Pre-order depth-first search: a view is checked before its children, and children in index
     * order, so the first match in that order wins; a null text matches any view of the type.
     */
    protected static <T extends TextView> T find(View view, String text, Class<T> type) {
        // contentEquals compares characters, so text held as a spanned or other CharSequence still
        // matches a plain String.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static EditText firstEditText(Activity activity) {
        // Starting at the decor view reaches fields anywhere in the window; the result is null
        // when there is none.
        return find(activity.getWindow().getDecorView(), null, EditText.class);
    }

    /**
     * Waits for the activity to start one for a result, runs that one through the given steps and
     * hands its result back.
     */
    protected static Activity answer(Activity from, Consumer<Activity> steps) {
        // A one-slot array lets the polling lambda keep the start it sees, since a lambda can't
        // assign a local variable.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // The same start is also on the list of started activities: off it too.
        shadowOf(from).getNextStartedActivity();
        Activity to;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].intent.getComponent().getClassName());
            to = launch(type, started[0].intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        steps.accept(to);
        // The started screen must finish during or after the steps; only then are its result code
        // and intent read.
        waitFor(to::isFinishing);
        Intent result = shadowOf(to).getResultIntent();
        // Hands the code and intent that the started screen set back to the first screen, matched
        // by the original intent, as onActivityResult would receive them.
        shadowOf(from).receiveResult(started[0].intent, shadowOf(to).getResultCode(), result);
        return to;
    }
}
