package alarm;

/**
 * Schedules, through AlarmManager, the order-session and daypart alarms that the receivers of
 * activity.timer turn into popups.
 */
public class OrderTimeoutAlarms {

    private static final OrderTimeoutAlarms instance = new OrderTimeoutAlarms();

    public static OrderTimeoutAlarms getInstance() {
        return instance;
    }

    public void scheduleDayPartAlarms() {
    }

    public void scheduleTimeoutAlarms() {
    }
}
