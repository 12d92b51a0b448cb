package testing;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.api.RestClient;
import app.config.CustomerSession;
import drawer.menu.DrawerHeaderItem;
import drawer.menu.DrawerItem;
import drawer.menu.DrawerSectionItem;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.customer.TOUAcceptanceActivity;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import standin.AccountOps;
import standin.StandInServer;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the stand-in server runs for the test class; activities are launched
 * through Robolectric as the system would; background tasks run on their own threads while
 * {@link #waitFor} idles the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    /** Each test starts logged out, as a new install does; the app's sessions are static. */
    @Before
    public void startLoggedOut() {
        RestClient.setAuthToken(null);
        CustomerSession.resetInstance();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes an activity. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    /**
     * Waits until the activity starts another one, then launches that one with its intent. The terms
     * that start-up shows first (at each start, as their acceptance can't be kept: README) are agreed
     * to as the user does.
     */
    protected static Activity next(Activity from) {
        Activity next = started(from);
        return from instanceof StartupActivity && next instanceof TOUAcceptanceActivity ? next(agreeToTerms(next)) : next;
    }

    /** Ticks the terms' box and agrees, as the user does. */
    protected static Activity agreeToTerms(Activity terms) {
        waitFor(() -> terms.findViewById(ViewIds.agree_button).hasOnClickListeners());
        terms.findViewById(ViewIds.agree_checkbox).performClick();
        terms.findViewById(ViewIds.agree_button).performClick();
        return terms;
    }

    /** Logs in from home as the customer does: the password, then the code that the server mailed. Returns home. */
    protected static Activity logIn(String userName, String password) {
        Activity login = fromMore("Log in");
        ((EditText) login.findViewById(ViewIds.login_email)).setText(userName);
        ((EditText) login.findViewById(ViewIds.login_password)).setText(password);
        login.findViewById(ViewIds.login_submit).performClick();
        Activity verification = next(login);
        ((EditText) verification.findViewById(ViewIds.verification_code_input))
                .setText(AccountOps.lastMail(userName).path("code").asText());
        verification.findViewById(ViewIds.verification_btn_submit).performClick();
        waitFor(verification::isFinishing);
        shadowOf(login).receiveResult(verification.getIntent(), shadowOf(verification).getResultCode(),
                shadowOf(verification).getResultIntent());
        return next(login);
    }

    /** Waits until the activity starts another one, then launches that one with its intent, as it is. */
    protected static Activity started(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return launch(type, started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the activity's visible text views, in layout order. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, null);
        return texts;
    }

    /** The visible view that shows exactly this text. */
    protected static TextView viewWithText(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), new ArrayList<>(), found);
        for (TextView view : found) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("No view shows \"" + text + "\" in " + visibleTexts(activity));
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, views);
            }
        }
    }

    /** The texts of the visible text views under a view, such as a dialog's window. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, null);
        return texts;
    }

    /**
     * Taps the visible text as a user would: the list item that holds it, or else the nearest view
     * (itself or a container) that reacts to clicks.
     */
    protected static void tap(Activity activity, String text) {
        View view = viewWithText(activity, text);
        while (view != null) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        throw new AssertionError("Nothing reacts to a tap on \"" + text + "\"");
    }

    /**
     * A finger on the list's row that shows the text: down at the row's centre, held for the given
     * time, and up, through the screen's window, once the list is laid out.
     */
    protected static void touchRow(android.widget.ListView list, String text, long heldMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (visibleTexts(row).contains(text)) {
                int[] at = new int[2];
                row.getLocationInWindow(at);
                float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
                row.getRootView().dispatchTouchEvent(
                        MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return;
            }
        }
        throw new AssertionError("No row shows \"" + text + "\" in " + visibleTexts(list));
    }

    /** The titles of the drawer's or More's rows: entries, section headings and the version. */
    protected static List<String> rowTitles(android.widget.ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof DrawerItem ? ((DrawerItem) item).getTitle() : item instanceof DrawerSectionItem
                    ? ((DrawerSectionItem) item).getTitle() : ((DrawerHeaderItem) item).getText());
        }
        return titles;
    }

    /** Opens an entry of the More menu from home, after start-up, as the user would. */
    protected static Activity fromMore(String entry) {
        Activity home = next(Robolectric.buildActivity(StartupActivity.class).setup().get());
        viewWithText(home, "More").performClick();
        Activity more = next(home);
        android.widget.ListView list = (android.widget.ListView) more.findViewById(res.ViewIds.more_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof drawer.menu.DrawerItem && entry.equals(((drawer.menu.DrawerItem) item).getTitle())) {
                list.performItemClick(null, i, 0);
                return next(more);
            }
        }
        throw new AssertionError("No entry " + entry);
    }
}
