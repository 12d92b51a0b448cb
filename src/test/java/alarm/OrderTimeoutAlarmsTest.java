package alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.api.MaintenanceCache;
import app.config.AppData;
import app.config.CartManager;
import res.StringIds;
import sg.com.brabera.mcdonalds.activity.timer.DayPartStartBroadcastReceiver;
import sg.com.brabera.mcdonalds.activity.timer.OrderTimeoutReciever;
import sg.com.brabera.mcdonalds.activity.timer.OrderTimeoutWarningReceiver;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCart;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;
import sg.com.brabera.wos.rests.v2.data.business.StoreTimeZone;
import testing.AppTest;

/** The order-session and daypart alarms: when they are set, and the popup each one raises. */
public class OrderTimeoutAlarmsTest extends AppTest {

    private static final long MINUTE = 60000;
    private Application app;
    private long closing;

    @Before
    public void settings() throws Exception {
        ConfigManager.load2();
        AppData.getInstance().setSettings(MaintenanceCache.getSettings(true));
        CartManager.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** An order with a regular-menu store that closes in the given minutes (to the second). */
    private void startOrderClosingIn(int minutes) {
        closing = (System.currentTimeMillis() + minutes * MINUTE) / 1000 * 1000;
        StoreInfo store = new StoreInfo();
        store.setStoreDayPart(1);
        store.setstoreEdt(FormatUtils.formatIsoDateTime(new Date(closing)));
        CartManager.getInstance().setStoreInfo(store);
        OrderTimeoutAlarms.getInstance().scheduleTimeoutAlarms();
    }

    /** Hands the alarm's intent to its receiver; the popup the app then shows. */
    private Intent fire(ScheduledAlarm alarm, BroadcastReceiver receiver) {
        receiver.onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOrderEndsAtTheStoreClosingOrTheSessionEndWhicheverComesFirst() {
        startOrderClosingIn(20);
        assertEquals(closing, alarmsFor(OrderTimeoutReciever.class).get(0).triggerAtTime);
        ScheduledAlarm warning = alarmsFor(OrderTimeoutWarningReceiver.class).get(0);
        assertEquals(closing - 5 * MINUTE, warning.triggerAtTime);
        assertEquals(30, shadowOf(warning.operation).getSavedIntent().getIntExtra("NEW_ORDER_TIMEOUT", 0));

        long before = System.currentTimeMillis();
        startOrderClosingIn(120);
        long timeout = alarmsFor(OrderTimeoutReciever.class).get(0).triggerAtTime;
        assertTrue(timeout >= before + 30 * MINUTE && timeout <= System.currentTimeMillis() + 30 * MINUTE);
        assertEquals(1, alarmsFor(OrderTimeoutReciever.class).size());
    }

    @Test
    public void theWarningSaysWhenTheStoreCloses() {
        startOrderClosingIn(20);
        Intent popup = fire(alarmsFor(OrderTimeoutWarningReceiver.class).get(0), new OrderTimeoutWarningReceiver());
        assertEquals(app.getString(StringIds.storeClosingMessage, FormatUtils.formatTime(new Date(closing))),
                popup.getStringExtra("MESSAGE"));
        assertFalse(popup.getBooleanExtra("GO_HOME", true));
    }

    @Test
    public void theTimeoutClearsTheCartAndGoesHome() {
        startOrderClosingIn(20);
        ShoppingCart cart = CartManager.getCart();
        Intent popup = fire(alarmsFor(OrderTimeoutReciever.class).get(0), new OrderTimeoutReciever());
        assertNotSame(cart, CartManager.getCart());
        assertEquals(app.getString(StringIds.sessionTimeoutTitle), popup.getStringExtra("TITLE"));
        assertTrue(popup.getBooleanExtra("GO_HOME", false));
    }

    @Test
    public void breakfastStartAndEndSwitchTheMenu() {
        OrderTimeoutAlarms.getInstance().scheduleDayPartAlarms();
        List<ScheduledAlarm> dayParts = alarmsFor(DayPartStartBroadcastReceiver.class);
        assertEquals(2, dayParts.size());
        List<String> titles = new ArrayList<>();
        for (ScheduledAlarm alarm : dayParts) {
            Calendar time = CalendarUtils.getCalendar();
            time.setTimeInMillis(alarm.triggerAtTime);
            String title = shadowOf(alarm.operation).getSavedIntent().getStringExtra("title");
            boolean start = title.equals(app.getString(StringIds.breakfastMenu));
            int weekday = time.get(Calendar.DAY_OF_WEEK);
            boolean weekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
            ConfigKey hour = start ? (weekend ? ConfigKey.store_breakfast_startHour_weekend : ConfigKey.store_breakfast_startHour)
                    : (weekend ? ConfigKey.store_breakfast_endHour_weekend : ConfigKey.store_breakfast_endHour);
            assertEquals(StringUtils.parseLeadingInt(AppData.getSetting(hour)), time.get(Calendar.HOUR_OF_DAY));
            titles.add(title);
        }
        assertTrue(titles.contains(app.getString(StringIds.regularMenu)));

        ShoppingCart cart = CartManager.getCart();
        Intent popup = fire(dayParts.get(0), new DayPartStartBroadcastReceiver());
        assertNotSame(cart, CartManager.getCart());
        assertTrue(popup.getBooleanExtra("GO_HOME", false));
    }

    @Test
    public void theWarningGivesTheSessionsOwnMessageWhenNoDayPartEnds() {
        startOrderClosingIn(120);
        Intent popup = fire(alarmsFor(OrderTimeoutWarningReceiver.class).get(0), new OrderTimeoutWarningReceiver());
        long end = alarmsFor(OrderTimeoutReciever.class).get(0).triggerAtTime;
        assertEquals(app.getString(StringIds.sessionTimeoutTitle), popup.getStringExtra("TITLE"));
        assertEquals(app.getString(StringIds.orderTimeoutWarningMessage, FormatUtils.formatTime(new Date(end))),
                popup.getStringExtra("MESSAGE"));
    }

    /**
     * The time zone of a store in which it is now three minutes before breakfast ends (at the hour
     * of the settings for that day).
     */
    private static StoreTimeZone threeMinutesBeforeBreakfastEnds() {
        long now = System.currentTimeMillis();
        for (int offset = -12 * 60; ; offset++) {
            Calendar local = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            local.setTimeInMillis(now + offset * MINUTE);
            int day = local.get(Calendar.DAY_OF_WEEK);
            String end = AppData.getSetting(day == Calendar.SATURDAY || day == Calendar.SUNDAY
                    ? ConfigKey.store_breakfast_endHour_weekend : ConfigKey.store_breakfast_endHour);
            if (local.get(Calendar.HOUR_OF_DAY) == StringUtils.parseLeadingInt(end) - 1 && local.get(Calendar.MINUTE) == 57) {
                StoreTimeZone zone = new StoreTimeZone();
                zone.setSTDOffset(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
                return zone;
            }
        }
    }

    @Test
    public void theWarningTellsOfTheDayPartWhenBreakfastEndsFirst() {
        StoreInfo store = new StoreInfo();
        store.setStoreDayPart(0);
        store.setStoreTimeZone(threeMinutesBeforeBreakfastEnds());
        store.setstoreEdt(FormatUtils.formatIsoDateTime(new Date(System.currentTimeMillis() + 120 * MINUTE)));
        CartManager.getInstance().setStoreInfo(store);
        OrderTimeoutAlarms.getInstance().scheduleTimeoutAlarms();

        Intent popup = fire(alarmsFor(OrderTimeoutWarningReceiver.class).get(0), new OrderTimeoutWarningReceiver());
        assertEquals(app.getString(StringIds.dayPartEndingTitle), popup.getStringExtra("TITLE"));
        assertTrue(popup.getStringExtra("MESSAGE").matches(app.getString(StringIds.dayPartEndingMessage, "0[0-3]:[0-5][0-9]")));
    }

    @Test
    public void aStoreWestOfGreenwichMovesItsOffsetByItsDaylightSavingHour() {
        StoreTimeZone zone = new StoreTimeZone();
        zone.setSTDOffset("GMT-05:00");
        zone.setDSTOffset("60");
        zone.setDSTBegins(new Date(0));
        zone.setDSTEnds(new Date(Long.MAX_VALUE));
        StoreInfo store = new StoreInfo();
        store.setStoreTimeZone(zone);
        store.setstoreEdt(FormatUtils.formatIsoDateTime(new Date()));
        CartManager.getInstance().setStoreInfo(store);
        assertEquals(-4 * 60 * MINUTE, CalendarUtils.getStoreTimeZone().getRawOffset());
    }

    @Test
    public void aNewDayPartClearsTheCartAndEndsTheSessionsAlarms() {
        startOrderClosingIn(20);
        OrderTimeoutAlarms.getInstance().scheduleDayPartAlarms();
        fire(alarmsFor(DayPartStartBroadcastReceiver.class).get(0), new DayPartStartBroadcastReceiver());
        assertTrue(alarmsFor(OrderTimeoutWarningReceiver.class).isEmpty());
        assertTrue(alarmsFor(OrderTimeoutReciever.class).isEmpty());
    }
}
