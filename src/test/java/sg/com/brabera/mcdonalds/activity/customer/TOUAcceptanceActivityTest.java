/*
 * Starts the app twice from StartupActivity while it is not in the foreground, and checks that the
 * terms screen comes before home. On the first run, back is pressed: the screen finishes and
 * starts nothing. On the second run, pressing agree with the checkbox unticked only shows a toast.
 * After ticking it, the same button opens home and finishes the terms screen.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.navigation.App;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.home.HomePagerHalfScreenActivity;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import testing.AppTest;

public class TOUAcceptanceActivityTest extends AppTest {

    /** A first start shows the terms before home: refused, they leave the user out; agreed to, home opens. */
    @Test
    public void theTermsMustBeAcceptedBeforeHome() throws Exception {
        App.setForeground(false);
        Activity refused = started(launch(StartupActivity.class));
        assertEquals(TOUAcceptanceActivity.class, refused.getClass());
        refused.onBackPressed();
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        Activity terms = started(launch(StartupActivity.class));
        // The agree button only gains a click listener after the screen is ready, so clicking it
        // earlier would do nothing.
        waitFor(() -> terms.findViewById(ViewIds.agree_button).hasOnClickListeners());
        // The button shows the server's terms page.
        viewWithText(terms, "Terms and conditions");
        terms.findViewById(ViewIds.agree_button).performClick();
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());
        terms.findViewById(ViewIds.agree_checkbox).performClick();
        terms.findViewById(ViewIds.agree_button).performClick();
        assertEquals(HomePagerHalfScreenActivity.class, started(terms).getClass());
        assertTrue(terms.isFinishing());
    }
}
