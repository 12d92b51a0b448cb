/*
 * Shows a logged-in customer's recent orders in a list. initContent checks the login and the
 * stored customer ID, then loadRecentOrders runs LoadRecentOrdersTask in the background with a
 * ProgressDialogTask callback. On success the callback builds a RecentOrderAdapter from the
 * response and sets it as the list adapter; on failure it shows a toast. The order-now button
 * opens the delivery details screen.
 */
package sg.com.brabera.mcdonalds.activity.trackorder;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import adapters.RecentOrderAdapter;

import app.config.CustomerSession;

import app.navigation.AppListActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import address.format.CustomerService;

import app.tasks.LoadRecentOrdersTask;
import app.tasks.ProgressDialogTask;

import java.util.List;

import sg.com.brabera.mcdonalds.util.ButtonCustomFont;
import sg.com.brabera.wos.rests.v2.data.business.RecentOrder;
import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetCustomerRecentOrdersResponse;

public class RecentOrderActivity extends AppListActivity {
    private List<TrackOrderInfo> trackOrders = null;
    private List<RecentOrder> recentOrders = null;
    private RecentOrderAdapter adapter;

    private void loadRecentOrders() {
        // The callback runs when the task finishes. A null error means success, so the response's
        // recent orders feed a new adapter that replaces any earlier one.
        ProgressDialogTask<GetCustomerRecentOrdersResponse> taskCallback = new ProgressDialogTask<GetCustomerRecentOrdersResponse>(
                this) {
            @Override
            protected void onResult(Throwable error,
                                    GetCustomerRecentOrdersResponse result) {
                if (error == null) {
                    adapter = new RecentOrderAdapter(RecentOrderActivity.this,
                            result.getRecentOrders());
                    setListAdapter(adapter);
                } else {
                    Toast.makeText(RecentOrderActivity.this,
                            getString(StringIds.error_unexpected), Toast.LENGTH_LONG).show();
                }
            }
        };
        // The task takes no parameters, hence the empty Void array.
        TaskRunner.run(new LoadRecentOrdersTask(taskCallback), new Void[0]);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_recent_order);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // With DISPLAY_SHOW_HOME as the mask and 0 as the value, only the show-home flag is
        // cleared. This hides the home icon while the up arrow enabled above stays.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        // A guest gets only the layout: no orders are requested and the order-now button gets no
        // listener.
        if (CustomerService.getInstance().isLoggedIn()) {
            String customerID = CustomerSession.getInstance().getCustomerId();
            // A logged-in session with no customer ID stops here with a toast, so neither the load
            // nor the button listener happens.
            if (customerID == null) {
                Toast.makeText(this, getString(StringIds.error_unexpected),
                        Toast.LENGTH_LONG).show();
                return;
            }
            loadRecentOrders();
            ButtonCustomFont addMoreButton = (ButtonCustomFont) findViewById(ViewIds.orderNow);
            addMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentLauncher.openDeliveryDetails(RecentOrderActivity.this);
                }
            });
        }
    }

    /**
     * Nothing is refreshed on resume; the list is loaded once, from initContent.
     */
    @Override
    protected void onResumeContent() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
