/*
 * Checks language switching and the server picker from home, starting each test logged out and
 * restoring the English default locale afterwards. Choosing the second language restarts through
 * startup into home in Chinese, and the terms static page is loaded again in Chinese. A locale
 * saved with LocaleManager is still used on a later start after the default locale is reset. In
 * that locale, the home offers, More menu, recent orders and track order show Chinese text. A long
 * press on the version row opens a server list; its second item logs out and restarts against a
 * local REST base URL.
 */
package sg.com.brabera.mcdonalds.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.RestClient;
import app.config.AppData;
import app.config.CustomerSession;
import app.navigation.App;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils.StaticPageType;
import testing.AppTest;
import ui.home.MenuNavigationActivity;

public class LanguageTest extends AppTest {

    @Before
    public void freshStart() {
        App.setForeground(false);
        RestClient.setAuthToken(null);
        CustomerSession.resetInstance();
    }

    /**
     * Runs after each test so that a Chinese default locale set by one test cannot leak into the
     * next one, which expects English text.
     */
    @After
    public void english() {
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void switchingLanguageRestartsThroughStartupIntoHomeInThatLanguage() {
        Activity home = next(launch(StartupActivity.class));
        MenuNavigationActivity.showLanguages(home);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Activity restarted = next(home);
        assertEquals(HomePagerHalfScreenActivity.class, restarted.getClass());
        viewWithText(restarted, "立即点餐");
        waitFor(() -> AppData.getInstance().findStaticPageByCode(StaticPageType.TNC.getCode()) != null
                && "条款与细则".equals(AppData.getInstance().findStaticPageByCode(StaticPageType.TNC.getCode()).getDescription()));
    }

    @Test
    public void theSavedLanguageIsUsedOnTheNextStart() {
        Activity home = next(launch(StartupActivity.class));
        LocaleManager.applyLocale("zh-SG", home);
        // A new process starts in the device's language.
        Locale.setDefault(Locale.ENGLISH);

        viewWithText(next(launch(StartupActivity.class)), "立即点餐");
    }

    @Test
    public void inChineseHomesOffersMoreRecentOrdersAndTrackOrderShowTheirWords() {
        LocaleManager.applyLocale("zh-SG", logIn("member@example.com", "Member123"));
        Activity home = next(launch(StartupActivity.class));
        // Waits until some visible text holds the line the offers show in Chinese, so the offers
        // have been drawn before the More tab is used.
        waitFor(() -> visibleTexts(home).stream().anyMatch(text -> text.contains("\n有效期至 ")));

        viewWithText(home, "更多").performClick();
        Activity more = next(home);
        ListView list = (ListView) more.findViewById(ViewIds.more_list);
        List<String> titles = rowTitles(list);
        assertTrue(titles.containsAll(Arrays.asList("地区", "我们的地区应用")));
        // The row is scrolled into view, and its text is awaited on screen before touchRow touches
        // it.
        list.setSelection(titles.indexOf("最近的订单"));
        waitFor(() -> visibleTexts(more).contains("最近的订单"));
        touchRow(list, "最近的订单", 50);
        viewWithText(next(more), "立即点餐");

        viewWithText(home, "追踪我的订单").performClick();
        assertTrue(visibleTexts(next(home)).containsAll(Arrays.asList("您的订单在哪里", "追踪我的订单")));
    }

    @Test
    public void pickingATestServerLogsOutAndRestartsAgainstIt() {
        Activity home = logIn("member@example.com", "Member123");
        // A long press on the drawer's last row, the version.
        ListView drawer = (ListView) home.findViewById(ViewIds.drawer_list);
        // The long-click listener is called directly on the last position, the version row,
        // instead of simulating a long touch.
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, null, drawer.getCount() - 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertNull(RestClient.getAuthToken());
        Activity startup = next(home);
        assertEquals(StartupActivity.class, startup.getClass());
        assertEquals(HomePagerHalfScreenActivity.class, next(startup).getClass());
        // The restart is checked through the rest_base_url property, which now points at the
        // chosen server.
        assertEquals("http://localhost:18089/rest/", ConfigManager.getProperty("rest_base_url"));
    }
}
