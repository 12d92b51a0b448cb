/*
 * Runs a track-order search from a query delivered by a search intent and lists the matching
 * orders. initContent may log a screen-open event to the Tag Manager data layer, then hands its
 * intent to handleSearchIntent. For ACTION_SEARCH intents, that method passes the query to
 * searchOrders, which runs FetchTrackOrdersTask. The callback shows the results through a
 * TrackOrderAdapter or shows the error text in a toast. The two analytics checks test container
 * presence in opposite ways, so for a given container state only one of them reports the screen.
 */
package sg.com.brabera.mcdonalds.activity.trackorder;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import adapters.TrackOrderAdapter;

import app.config.AppData;

import app.navigation.AppListActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;

import res.LayoutIds;
import res.MenuIds;

import address.format.CustomerService;

import app.tasks.FetchTrackOrdersTask;
import app.tasks.ProgressDialogTask;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.List;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;

public class SearchTrackOrderActivity extends AppListActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(LayoutIds.activity_search_track_order);

        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            // The data-layer event is pushed only when containers are absent; onResumeContent
            // covers the case where they are present.
            if (!AnalyticsTracker.getInstance().isContainersPresent()) {
                DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();

                // mapOf takes alternating keys and values, giving three pairs: customer type,
                // login status and screen name.
                dataLayer.pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService
                        .getInstance().getCustomerType(), "loginStatus", CustomerService
                        .getInstance().getLoginStatus(), "screenName", "SearchTrackOrderScreen"));
            }
        }

        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        handleSearchIntent(intent);
    }
    @Override
    protected void onResumeContent() {
        // Runs on every resume, so each return to this screen records a screen view when
        // containers are present.
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (AnalyticsTracker.getInstance().isContainersPresent()) {
                AnalyticsTracker.getInstance().trackScreenView("Search Track Orders");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up returns through IntentLauncher.finishWithOk rather than a plain finish.
            IntentLauncher.finishWithOk(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void handleSearchIntent(Intent intent) {
        // Any other intent action leaves the list empty and sends no request.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchOrders(query);

        }
    }

    private void searchOrders(String search) {
        ProgressDialogTask<List<TrackOrderInfo>> taskCallback = new ProgressDialogTask<List<TrackOrderInfo>>(
                this) {
            @Override
            protected void onResult(Throwable error, List<TrackOrderInfo> result) {
                // The toast text is derived from the Throwable by StringUtils.getErrorText.
                if (error != null) {
                    Toast.makeText(SearchTrackOrderActivity.this, StringUtils.getErrorText(error),
                            Toast.LENGTH_LONG).show();
                } else {
                    TrackOrderAdapter adapter = new TrackOrderAdapter(SearchTrackOrderActivity.this,
                            result);
                    setListAdapter(adapter);
                }
            }
        };
        // The query is the single element of the task's String parameter array.
        TaskRunner.run(new FetchTrackOrdersTask(taskCallback), new String[]{search});
    }
}
