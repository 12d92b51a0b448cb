/*
 * Shows the warning that comes before an order timeout, choosing among store-closing,
 * day-part-ending and plain timeout texts. It splits the stored server-time value into whole
 * minutes and leftover seconds, then adds both to each cut-off time it reads from the intent. The
 * store-closing text wins when the timeout date matches the shifted store cut-off. The day-part
 * text applies only when a "DAYPART_CUTOFF" extra is present and at most five whole minutes
 * remain; otherwise the plain timeout text is used. The popup is always shown with false, and a
 * session_timeout_warning event is logged when analytics are active.
 */
package sg.com.brabera.mcdonalds.activity.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.config.AppData;
import app.config.CartManager;

import app.navigation.App;

import res.StringIds;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;

/**
 * 
 * This class will show alert based on the Session Time out
 */
public class OrderTimeoutWarningReceiver  extends BroadcastReceiver {
	/**
	 * Intent extra holding the timeout time as epoch milliseconds; a missing extra gives 0.
	 */
	public static String TIMEOUT_DATE_KEY = "timeoutDate";

	@Override
	public void onReceive(final Context context, Intent intent) {
		//load the Properties if not loaded yet

				try {
					// Properties are loaded only when absent; an IOException is swallowed and the
					// warning is still shown.
					if(ConfigManager.getProperties() == null){
						ConfigManager.load2();
					}
				} catch (IOException e) {
				}


		//Use calendar function to get the time
		Calendar c1 = CalendarUtils.getCalendar();
		long currenttime = PreferenceStore.getLongValue(PrefKey.current_server_time);
		// For example, a stored value of 150000 ms gives 2 minutes, and 150000 - 120000 = 30000 ms
		// gives 30 seconds; these offsets shift each cut-off below.
		final long minutes = TimeUnit.MILLISECONDS.toMinutes(currenttime);
		final long seconds = TimeUnit.MILLISECONDS.toSeconds(currenttime - TimeUnit.MINUTES.toMillis(minutes));
		DebugLogger.debug(OrderTimeoutWarningReceiver.class, "dayPartCutOff PhoneTimeminutes"+ minutes);
		DebugLogger.debug(OrderTimeoutWarningReceiver.class, "dayPartCutOff PhoneTimeseconds"+ seconds);
		//get the timeout time from the intent
		Date timeOutDate = new Date(intent.getLongExtra(TIMEOUT_DATE_KEY, 0));		
		Calendar TimeOutDate = CalendarUtils.getCalendar();
		TimeOutDate.setTime(timeOutDate);
		TimeOutDate.add(Calendar.MINUTE, (int) minutes);
		TimeOutDate.add(Calendar.SECOND, (int) seconds);

					

		String orderTime = FormatUtils.formatTime(timeOutDate);
		StoreInfo deliveryStore = CartManager.getInstance().getDeliveryStore();

		Calendar StoreCutOff = CalendarUtils.getCalendar();
		Calendar DeliveryCutOff = CalendarUtils.getCalendar();
		DeliveryCutOff.add(Calendar.MINUTE, intent.getIntExtra("NEW_ORDER_TIMEOUT", 0));
		DeliveryCutOff.add(Calendar.MINUTE, (int) minutes);
		DeliveryCutOff.add(Calendar.SECOND, (int) seconds);
		
		DebugLogger.debug(OrderTimeoutWarningReceiver.class, "deliveryStore:"+ deliveryStore + " StoreCutOff:"+ StoreCutOff);

		try {
				// If parsing throws ParseException, StoreCutOff keeps the time it was created with
				// and gets no offset.
				StoreCutOff.setTime(FormatUtils.parseIsoDateTime(intent.getStringExtra("STORE_CUTOFF")));
				StoreCutOff.add(Calendar.MINUTE,  (int) minutes);
				StoreCutOff.add(Calendar.SECOND,  (int) seconds);
			} catch (ParseException e) {
				DebugLogger.debug(OrderTimeoutWarningReceiver.class, "storeCutOff Error!");
			}
		
			
		Calendar dayPartCutOff = CalendarUtils.getCalendar();

		try { 
			// On any exception, dayPartCutOff keeps the time it was created with, so the time left
			// computed below is close to zero.
			dayPartCutOff.setTime(FormatUtils.parseIsoDateTime(intent.getStringExtra("DAYPART_CUTOFF")));
			dayPartCutOff.add(Calendar.MINUTE,  (int) minutes);
			dayPartCutOff.add(Calendar.SECOND,  (int) seconds);

		}
		catch (Exception e) { 
			DebugLogger.debug(OrderTimeoutWarningReceiver.class, "dayPartCutOff Error!");

		} 

		long phoneTimedaypart = dayPartCutOff.getTimeInMillis() - c1.getTimeInMillis();
		
		final long minutesdaypart = TimeUnit.MILLISECONDS.toMinutes(phoneTimedaypart);
		// The time left is split like the offset above; for example, 245000 ms gives 4 minutes and
		// 5 seconds.
		final long secondsdaypart = TimeUnit.MILLISECONDS.toSeconds(phoneTimedaypart - TimeUnit.MINUTES.toMillis(minutesdaypart));
		
		
		String hoursTobedisplayed = "";
		String minutesTobedisplayed = "";
		// Builds an mm:ss string in which hoursTobedisplayed holds the minutes part. Values of 9
		// or less get a leading zero, so 4 and 5 give "04:05".
		if (minutesdaypart <= 9) {
			hoursTobedisplayed = "0" + "";
		}
		
		hoursTobedisplayed = hoursTobedisplayed + minutesdaypart;
		if (secondsdaypart <= 9) {
			minutesTobedisplayed = "0" + "";
		}
		
		minutesTobedisplayed = minutesTobedisplayed + secondsdaypart;
		String timeoutTimedaypart = hoursTobedisplayed + ":" + minutesTobedisplayed;

		
					
		DebugLogger.debug(OrderTimeoutWarningReceiver.class, "dayPartCutOff PhoneTime"+ c1.getTime());
		DebugLogger.debug(OrderTimeoutWarningReceiver.class, "dayPartCutOff dayPartCutOff"+ dayPartCutOff.getTime());
		DebugLogger.debug(OrderTimeoutWarningReceiver.class, "dayPartCutOff TimeOutDate"+ TimeOutDate.getTime());
		DebugLogger.debug(OrderTimeoutWarningReceiver.class, "dayPartCutOff timeoutTimedaypart" + timeoutTimedaypart);
		
		String l1 = context.getResources().getString(StringIds.sessionTimeoutTitle);

		String l2;

		// Compares the string forms of the two dates, so they must agree to the second. The left
		// side is the unshifted timeout date, while StoreCutOff has the offset added.
		if (timeOutDate.toString().equalsIgnoreCase(StoreCutOff.getTime().toString())) {
			l2 = context.getResources().getString(StringIds.storeClosingMessage, orderTime);
		} else if (intent.hasExtra("DAYPART_CUTOFF") && c1.before(dayPartCutOff) && minutesdaypart <= 5) {
			// Only an alarm set for the end of a day part carries its cut-off.
			// A null store or day part falls back to the general day-part text.
			if (deliveryStore != null && deliveryStore.getStoreDayPart() != null &&
				deliveryStore.getStoreDayPart().equals(MarketUtils.DayPart.LUNCH.getCode())) {
				l2 = context.getResources().getString(StringIds.lunchDayPartEndingMessage, timeoutTimedaypart);
			} else {
				l2 = context.getResources().getString(StringIds.dayPartEndingMessage, timeoutTimedaypart);
			}
			l1 = context.getResources().getString(StringIds.dayPartEndingTitle);
		} else {
			// Plain timeout warning, formatted with the unshifted timeout time.
			l2 = context.getResources().getString(StringIds.orderTimeoutWarningMessage, orderTime);
		}
		if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent() ) {
			AnalyticsTracker.getInstance().trackEvent("session", "", "session_timeout_warning");
		}
				
		App.showPopupAlert(l1, l2, false);
	}

}
