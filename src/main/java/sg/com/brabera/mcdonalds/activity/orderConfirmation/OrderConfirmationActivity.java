/*
 * Shows a placed order and ends the checkout state. initContent first reads the last order from
 * CartOrderManager, then blanks the temporary order ID and pay type preferences, clears the cart
 * items and cancels the order timeout alarms. It then builds a vertical layout with title, order
 * number, formatted total and status, plus an OK button wired to newOrderHome. Last, a background
 * task fetches the order's current status by its number and rewrites the status line when a
 * response arrives.
 */
package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import address.format.CartOrderManager;
import alarm.OrderTimeoutAlarms;
import app.config.CartManager;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.FetchTemporaryOrderStatusTask;
import app.tasks.ProgressDialogTask;
import res.StringIds;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.wos.rests.v2.data.business.CheckoutOrder;
import sg.com.brabera.wos.rests.v2.data.response.order.TemporaryOrderStatusResponse;

/**
 * The placed order: its number, the total the server computed and its status. The cart is then
 * empty; newOrder and newOrderHome leave for a new order.
 */
public class OrderConfirmationActivity extends AppActivity {

    private TextView statusText;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The order must be non-null here, because its number, total and status are read below
        // without a check.
        CheckoutOrder order = CartOrderManager.getInstance().getLastOrder();
        // The order that tempOrderID held for card authentication is now placed, so the ID is
        // blanked.
        PreferenceStore.setStringToAppPrefs(PreferenceStore.PrefKey.tempOrderID, "");
        PreferenceStore.saveStringToAppPrefs(PreferenceStore.PrefKey.payType, "");
        CartManager.getCart().getCartItems().clear();
        OrderTimeoutAlarms.getInstance().cancelTimeoutAlarms();

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(16, 16, 16, 16);
        TextView title = new TextView(this);
        title.setText(StringIds.order_confirmation_title);
        content.addView(title);
        TextView number = new TextView(this);
        number.setText(getString(StringIds.order_confirmation_number, order.getOrderNumber()));
        content.addView(number);
        TextView total = new TextView(this);
        total.setText(getString(StringIds.order_confirmation_total, FormatUtils.formatPriceDecimal(order.getTotalPrice())));
        content.addView(total);
        statusText = new TextView(this);
        statusText.setText(getString(StringIds.order_confirmation_status, order.getStatus()));
        content.addView(statusText);
        Button home = new Button(this);
        home.setText(StringIds.ok);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newOrderHome(v);
            }
        });
        content.addView(home);
        setContentView(content);

        // The status shown first is the one returned with the checkout. This refresh replaces it
        // only when a response arrives, and an error leaves it unchanged.
        TaskRunner.execute(new FetchTemporaryOrderStatusTask(new ProgressDialogTask<TemporaryOrderStatusResponse>(this, false) {
            @Override
            protected void onResult(Throwable error, TemporaryOrderStatusResponse status) {
                if (status != null) {
                    statusText.setText(getString(StringIds.order_confirmation_status, status.getStatus()));
                }
            }
        }), order.getOrderNumber());
    }

    /**
     * Ends this order: a new one starts with an empty cart.
     */
    public void newOrder(View view) {
        // Resets the cart through CartManager, then finish returns to the activity below in the
        // back stack.
        CartManager.reset();
        finish();
    }

    /**
     * Ends this order and goes home.
     */
    public void newOrderHome(View view) {
        // The reset runs before openHome, so the home screen starts with a fresh cart.
        CartManager.reset();
        IntentLauncher.openHome(this);
        finish();
    }
}
