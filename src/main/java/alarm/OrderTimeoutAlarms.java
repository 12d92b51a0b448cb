package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import app.config.AppData;
import app.config.CartManager;
import app.navigation.App;

import res.StringIds;

import sg.com.brabera.mcdonalds.activity.timer.DayPartStartBroadcastReceiver;
import sg.com.brabera.mcdonalds.activity.timer.OrderTimeoutReciever;
import sg.com.brabera.mcdonalds.activity.timer.OrderTimeoutWarningReceiver;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;

/**
 * Schedules, through AlarmManager, the order-session and daypart alarms that the receivers of
 * activity.timer turn into popups.
 * <p>
 * An order ends at the earliest of: the session length after it starts (setting new.order.timeout,
 * minutes), the store's closing time (StoreInfo.storeEdt) and, in the breakfast daypart, the end of
 * breakfast (settings store.breakfast.endHour, on weekends store.breakfast.endHour.weekend). The
 * warning comes WARNING_MINUTES before that end, the timeout at it. The daypart alarms mark the
 * next start and end of breakfast; each clears the cart so that the next menu is the daypart's.
 */
public class OrderTimeoutAlarms {

    /** Minutes of warning before the end of an order (the warning receiver's daypart window). */
    static final int WARNING_MINUTES = 5;

    static final int WARNING_REQUEST = 1;
    static final int TIMEOUT_REQUEST = 2;
    static final int BREAKFAST_START_REQUEST = 3;
    static final int BREAKFAST_END_REQUEST = 4;

    private static final OrderTimeoutAlarms instance = new OrderTimeoutAlarms();

    public static OrderTimeoutAlarms getInstance() {
        return instance;
    }

    /**
     * The next start and the next end of breakfast, in the store's time zone.
     */
    public void scheduleDayPartAlarms() {
        Context context = App.getInstance();
        Calendar start = nextBreakfastTime(ConfigKey.store_breakfast_startHour, ConfigKey.store_breakfast_startHour_weekend);
        Calendar end = nextBreakfastTime(ConfigKey.store_breakfast_endHour, ConfigKey.store_breakfast_endHour_weekend);
        if (start != null) {
            String title = context.getString(StringIds.breakfastMenu);
            schedule(BREAKFAST_START_REQUEST, start.getTimeInMillis(), dayPartIntent(context, title));
        }
        if (end != null) {
            String title = context.getString(StringIds.regularMenu);
            schedule(BREAKFAST_END_REQUEST, end.getTimeInMillis(), dayPartIntent(context, title));
        }
    }

    /**
     * The warning and the timeout of the order that has just started with the cart's store.
     */
    public void scheduleTimeoutAlarms() {
        Context context = App.getInstance();
        Integer sessionMinutes = AppData.getInteger(ConfigKey.new_order_timeout);
        StoreInfo store = CartManager.getInstance().getDeliveryStore();
        Calendar now = CalendarUtils.getCalendar();

        long end = Long.MAX_VALUE;
        if (sessionMinutes != null) {
            end = now.getTimeInMillis() + sessionMinutes * 60000L;
        }
        Date storeCutOff = null;
        if (store != null && !StringUtils.isBlank(store.getstoreEdt())) {
            try {
                storeCutOff = FormatUtils.parseIsoDateTime(store.getstoreEdt());
                end = Math.min(end, storeCutOff.getTime());
            } catch (ParseException e) {
                storeCutOff = null;
            }
        }
        Date dayPartCutOff = null;
        if (store != null && store.getStoreDayPart() != null
                && store.getStoreDayPart() == MarketUtils.DayPart.BREAKFAST.getCode()) {
            Calendar breakfastEnd = nextBreakfastTime(ConfigKey.store_breakfast_endHour, ConfigKey.store_breakfast_endHour_weekend);
            if (breakfastEnd != null) {
                dayPartCutOff = breakfastEnd.getTime();
                end = Math.min(end, dayPartCutOff.getTime());
            }
        }
        if (end == Long.MAX_VALUE) {
            return;
        }

        Intent warning = new Intent(context, OrderTimeoutWarningReceiver.class);
        warning.putExtra(OrderTimeoutWarningReceiver.TIMEOUT_DATE_KEY, end);
        warning.putExtra("NEW_ORDER_TIMEOUT", sessionMinutes == null ? 0 : sessionMinutes);
        if (storeCutOff != null) {
            warning.putExtra("STORE_CUTOFF", FormatUtils.formatIsoDateTime(storeCutOff));
        }
        if (dayPartCutOff != null) {
            warning.putExtra("DAYPART_CUTOFF", FormatUtils.formatIsoDateTime(dayPartCutOff));
        }
        schedule(WARNING_REQUEST, Math.max(now.getTimeInMillis(), end - WARNING_MINUTES * 60000L), warning);
        schedule(TIMEOUT_REQUEST, end, new Intent(context, OrderTimeoutReciever.class));
    }

    /**
     * Ends the order's warning and timeout: the order is placed, or its cart cleared.
     */
    public void cancelTimeoutAlarms() {
        Context context = App.getInstance();
        cancel(WARNING_REQUEST, new Intent(context, OrderTimeoutWarningReceiver.class));
        cancel(TIMEOUT_REQUEST, new Intent(context, OrderTimeoutReciever.class));
    }

    private static Intent dayPartIntent(Context context, String title) {
        Intent intent = new Intent(context, DayPartStartBroadcastReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("dayPartMessage", context.getString(StringIds.dayPartStartMessage, title));
        intent.putExtra("isClearCart", true);
        return intent;
    }

    private static void schedule(int requestCode, long time, Intent intent) {
        Context context = App.getInstance();
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
    }

    private static void cancel(int requestCode, Intent intent) {
        Context context = App.getInstance();
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
    }

    /**
     * The next time (after now) at the hour of the setting, the weekend one on Saturdays and
     * Sundays when set; null when the setting is missing.
     */
    private static Calendar nextBreakfastTime(ConfigKey weekdayKey, ConfigKey weekendKey) {
        Calendar now = CalendarUtils.getCalendar();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        for (int day = 0; day < 8; day++) {
            int weekday = time.get(Calendar.DAY_OF_WEEK);
            String hour = AppData.getSetting(weekdayKey);
            if ((weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) && AppData.getSetting(weekendKey) != null) {
                hour = AppData.getSetting(weekendKey);
            }
            if (hour == null || StringUtils.parseLeadingInt(hour) < 0) {
                return null;
            }
            time.set(Calendar.HOUR_OF_DAY, StringUtils.parseLeadingInt(hour));
            if (time.after(now)) {
                return time;
            }
            time.add(Calendar.DATE, 1);
        }
        return null;
    }
}
