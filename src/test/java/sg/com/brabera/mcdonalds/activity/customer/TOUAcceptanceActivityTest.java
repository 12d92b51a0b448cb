package sg.com.brabera.mcdonalds.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.navigation.App;
import app.navigation.TaskRunner;
import app.tasks.AppStartupTask;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.home.HomePagerHalfScreenActivity;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import testing.AppTest;

public class TOUAcceptanceActivityTest extends AppTest {

    /** On a first install whose settings ask for it, start-up shows the terms before home. */
    @Test
    public void theTermsMustBeAcceptedBeforeHome() throws Exception {
        App.setForeground(false);
        StartupActivity startup = launch(StartupActivity.class);
        // Start-up reads the bundled settings again; this install's ask for the terms.
        TaskRunner.getRunningTask(AppStartupTask.class).get();
        ConfigManager.getProperties().setProperty("show_t_and_c_on_app_first_install", "TRUE");
        Activity terms = next(startup);
        assertEquals(TOUAcceptanceActivity.class, terms.getClass());
        waitFor(() -> terms.findViewById(ViewIds.agree_button).hasOnClickListeners());
        // The button shows the server's terms page.
        viewWithText(terms, "Terms and conditions");

        terms.findViewById(ViewIds.agree_button).performClick();
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());
        ((CheckBox) terms.findViewById(ViewIds.agree_checkbox)).setChecked(true);
        terms.findViewById(ViewIds.agree_button).performClick();
        assertEquals(HomePagerHalfScreenActivity.class, next(terms).getClass());
        assertTrue(terms.isFinishing());
    }
}
