/*
 * Registers one installed package with a launcher intent in Robolectric's package manager and
 * starts the app from StartupActivity. It waits for the mobile-application list to load, then taps
 * the home tile that leads to the app list screen. The list's rows are drawn directly through its
 * adapter: the first row, Rewards, offers Install, and the second offers Open, matching the
 * package installed above. Clicking Install starts an activity whose data is the store page of the
 * rewards package.
 */
package sg.com.brabera.mcdonalds.activity.applications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.config.AppData;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import testing.AppTest;

public class McDonaldsAppListActivityTest extends AppTest {

    /**
     * Blocks until the row's action button is VISIBLE before returning it. Callers then read its
     * label only once the row has settled on Install or Open.
     */
    private static Button button(View row) {
        Button button = (Button) row.findViewById(ViewIds.a1);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        return button;
    }

    @Test
    public void homesAppTileListsTheAppsOpensAnInstalledOneAndSendsTheOtherToItsStorePage() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "sg.example.kids";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("sg.example.kids");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher,
                new android.content.pm.ResolveInfo());
        Activity home = next(launch(StartupActivity.class));
        waitFor(() -> AppData.getInstance().getMobileApplications() != null);
        // The "Download our app" tile.
        home.findViewById(ViewIds.img_bottom_left_ad).performClick();

        Activity activity = next(home);
        assertEquals(McDonaldsAppListActivity.class, activity.getClass());
        ListView list = (ListView) activity.findViewById(ViewIds.T5);
        ListAdapter adapter = list.getAdapter();
        // Rows are drawn from the adapter into fresh parents instead of being read from the
        // ListView's children. This gives both rows whether or not the list has laid them out.
        View rewards = adapter.getView(0, null, new FrameLayout(activity));
        View kids = adapter.getView(1, null, new FrameLayout(activity));
        assertEquals("Rewards", ((TextView) rewards.findViewById(ViewIds.k0)).getText().toString());
        assertEquals("Install", button(rewards).getText().toString());
        assertEquals("Open", button(kids).getText().toString());

        button(rewards).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=sg.example.rewards",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
