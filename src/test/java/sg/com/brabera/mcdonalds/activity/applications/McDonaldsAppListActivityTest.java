package sg.com.brabera.mcdonalds.activity.applications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import app.navigation.App;
import app.navigation.TaskRunner;
import app.tasks.PrefetchTask;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import testing.AppTest;

public class McDonaldsAppListActivityTest extends AppTest {

    private static Button button(View row) {
        Button button = (Button) row.findViewById(ViewIds.a1);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        return button;
    }

    @Test
    public void opensAnInstalledAppAndSendsTheOtherToItsStorePage() throws Exception {
        ConfigManager.load2();
        App.setForeground(true);
        TaskRunner.execute(new PrefetchTask(null, true));
        waitFor(() -> AppData.getInstance().getMobileApplications() != null);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "sg.example.kids";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("sg.example.kids");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher,
                new android.content.pm.ResolveInfo());

        McDonaldsAppListActivity activity = launch(McDonaldsAppListActivity.class);
        ListView list = (ListView) activity.findViewById(ViewIds.T5);
        ListAdapter adapter = list.getAdapter();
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
