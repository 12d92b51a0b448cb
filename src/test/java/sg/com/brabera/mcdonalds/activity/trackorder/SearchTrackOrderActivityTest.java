package sg.com.brabera.mcdonalds.activity.trackorder;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.RestClient;
import app.navigation.App;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import testing.AppTest;

public class SearchTrackOrderActivityTest extends AppTest {

    @Before
    public void ordersOfTwoCustomers() throws Exception {
        ConfigManager.load2();
        App.setForeground(true);
        server.data.with("tokens").put("token-alice", "alice");
        ArrayNode orders = server.list("orders");
        // The server runs for the whole class, so earlier orders are cleared first.
        orders.removeAll();
        long now = System.currentTimeMillis();
        // Index i gives order "A-100" + (i + 1), so A-1004 is 40 minutes old; only the fifth (i ==
        // 4) is cancelled.
        long[] minutesAgo = {1, 10, 20, 40, 45};
        for (int i = 0; i < minutesAgo.length; i++) {
            orders.addObject().put("orderNumber", "A-100" + (i + 1)).put("customer", "alice")
                    .put("created", now - minutesAgo[i] * 60000).put("cancelled", i == 4);
        }
        // Bob's order is newest and has no cancelled field.
        orders.addObject().put("orderNumber", "B-2001").put("customer", "bob").put("created", now);
    }

    private SearchTrackOrderActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        SearchTrackOrderActivity activity = launch(SearchTrackOrderActivity.class, intent);
        // The adapter is set only once results arrive.
        waitFor(() -> activity.getListAdapter() != null);
        return activity;
    }

    private static List<String> rows(SearchTrackOrderActivity activity) {
        ListAdapter adapter = activity.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes a new row each time; the FrameLayout is only a parent for
            // inflating it.
            View row = adapter.getView(i, null, new FrameLayout(activity));
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    @Test
    public void aCustomerFindsTheirOrdersWithTheStatusTheirAgeGives() {
        RestClient.setAuthToken("token-alice");
        // One-minute-old reads Received, 10 Being prepared, 20 On the way, 40 Delivered; the
        // 45-minute one shows Cancelled instead.
        assertEquals(Arrays.asList("A-1001 Received", "A-1002 Being prepared", "A-1003 On the way",
                "A-1004 Delivered", "A-1005 Cancelled"), rows(search("A-100")));
    }

    @Test
    public void anUnknownNumberIsSaidToBeNotFound() {
        RestClient.setAuthToken("token-alice");
        SearchTrackOrderActivity activity = search("B-2001");
        // Bob's order exists but isn't alice's, so her search finds nothing and the not-found text
        // shows.
        assertEquals(0, activity.getListAdapter().getCount());
        assertEquals(View.VISIBLE, viewWithText(activity, "No order found with this number").getVisibility());
    }

    @Test
    public void aGuestFindsAnOrderOnlyByItsWholeNumber() {
        RestClient.setAuthToken(null);
        // With no token, the prefix matches nothing, while the whole number finds its order.
        assertEquals(0, search("A-100").getListAdapter().getCount());
        assertEquals(Arrays.asList("A-1003 On the way"), rows(search("A-1003")));
    }
}
