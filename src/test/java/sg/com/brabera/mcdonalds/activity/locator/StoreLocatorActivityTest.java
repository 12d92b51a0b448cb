/*
 * Opens the store locator at a chosen location after doing the set-up startup would do. That
 * set-up loads config, sets the market's default point and latitude and longitude bounds, and runs
 * a prefetch until the store list exists. It then sets a mock location. The tests read the Google
 * Map from the map fragment to check one marker per store (three here) and the details panel and
 * directions intent of a tapped marker. They also check the distance kept for each marker from the
 * last location, and that a camera moved outside the bounds is pulled back to their edge.
 */
package sg.com.brabera.mcdonalds.activity.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import app.config.AppData;
import app.config.SessionCleaner;
import app.navigation.App;
import app.navigation.TaskRunner;
import app.tasks.PrefetchTask;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import testing.AppTest;

public class StoreLocatorActivityTest extends AppTest {

    /**
     * Each call reloads config and rewrites the shared AppData bounds, so no test depends on
     * another having run first.
     */
    private StoreLocatorActivity open(double latitude, double longitude) throws Exception {
        // What start-up does before the locator can be reached: the config and the market's bounds.
        ConfigManager.load2();
        AppData.getInstance().setDefaultLatitude(1.3521);
        AppData.getInstance().setDefaultLongitude(103.8198);
        AppData.getInstance().setMaxLatitude(1.4784);
        AppData.getInstance().setMinLatitude(1.1496);
        AppData.getInstance().setMinLongitude(103.5940);
        AppData.getInstance().setMaxLongitude(104.0945);
        App.setForeground(true);
        // The locator is launched only after the prefetch run by TaskRunner has put a store list
        // in SessionCleaner.
        PrefetchTask prefetch = new PrefetchTask(null, true);
        TaskRunner.execute(prefetch);
        waitFor(() -> SessionCleaner.getInstance().getStoreList() != null);
        Location here = new Location("test");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // This mock location is the last location the distance test measures each store from.
        LocationServices.FusedLocationApi.setMockLocation(null, here);
        return launch(StoreLocatorActivity.class);
    }

    private static GoogleMap map(StoreLocatorActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.map_fragment)).getMap();
    }

    @Test
    public void marksEveryStoreShowsTheTappedOnesDetailsAndLeadsThere() throws Exception {
        StoreLocatorActivity activity = open(1.3500, 103.9400);
        GoogleMap map = map(activity);
        assertEquals(3, map.getMarkers().size());

        Marker tampines = map.getMarkers().get(1);
        map.getOnMarkerClickListener().onMarkerClick(tampines);
        assertEquals("Tampines", ((TextView) activity.findViewById(ViewIds.store_name_text)).getText().toString());
        assertEquals("Mon-Sun 00:00-24:00", ((ListView) activity.findViewById(ViewIds.opening_hours_list)).getAdapter().getItem(0));
        assertEquals("+65 6100 1002", ((TextView) activity.findViewById(ViewIds.telephone_text)).getText().toString());

        // The directions intent carries the tapped marker's latitude and longitude as the
        // destination address.
        activity.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_directions));
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?f=d&daddr=" + tampines.getPosition().latitude + ","
                + tampines.getPosition().longitude, directions.getDataString());
    }

    @Test
    public void measuresEachStoreFromTheLastLocation() throws Exception {
        // The location is placed next to the Jurong marker, so its distance is under 100 and the
        // smallest. Orchard is next, and Tampines, far to the east, is furthest.
        StoreLocatorActivity activity = open(1.3331, 103.7430);
        GoogleMap map = map(activity);
        double orchard = StoreLocatorActivity.getDistance(map.getMarkers().get(0).getId());
        double tampines = StoreLocatorActivity.getDistance(map.getMarkers().get(1).getId());
        double jurong = StoreLocatorActivity.getDistance(map.getMarkers().get(2).getId());
        assertTrue(jurong < 100 && jurong < orchard && orchard < tampines);
    }

    @Test
    public void aCameraMovedOutOfTheMarketIsBroughtBackToItsEdge() throws Exception {
        GoogleMap map = map(open(1.35, 103.94));
        // The target 2.5, 105.0 lies north and east of the bounds. Latitude is therefore clamped
        // to the maximum 1.4784 and longitude to the maximum 104.0945.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(2.5, 105.0), 14));
        LatLng target = map.getCameraPosition().target;
        assertEquals(1.4784, target.latitude, 1e-9);
        assertEquals(104.0945, target.longitude, 1e-9);
    }
}
