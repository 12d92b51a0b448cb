/*
 * Builds Calendar objects in the ordering store's time zone and derives order times from app
 * settings. getCalendar underlies most helpers and gets its zone from getStoreTimeZone. That
 * method tries the selected store's offset, then in offline mode the catalog's store, then the
 * zone cached in the customer session, and finally a configured or device default, which it caches
 * in the session. Several helpers change the Calendar they are given instead of copying it.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import address.format.OrderMenuController;
import app.config.AppData;
import app.config.CartManager;
import app.config.CustomerSession;
import app.config.ProductCatalog;
import app.config.StoreInfoHolder;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;

public class CalendarUtils{

	/**
	 * monthOfYear goes to Calendar.MONTH unchanged, so it is zero-based (0 is January), unlike
	 * createDate; the time of day stays at the current time.
	 */
	public static Calendar createCalendar(int year, int monthOfYear, int dayOfMonth) {
		Calendar result = getCalendar();
		result.set(Calendar.YEAR, year);
		result.set(Calendar.MONTH, monthOfYear);
		result.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return result;
	}

	/**
	 * Parses with the date format from app settings in the store's zone; on a parse failure it
	 * returns the fixed fallback built by createDate instead of throwing.
	 */
	public static Calendar parseDate(String dateStr) {
		Calendar result = getCalendar();
		String date_f = AppData.getSetting(MarketUtils.ConfigKey.date_format);
		SimpleDateFormat dateFormat = new SimpleDateFormat(date_f, LocaleManager.getDefaultLocale());
		dateFormat.setTimeZone(result.getTimeZone());
		try {
			result.setTime(dateFormat.parse(dateStr));
		} catch (ParseException e) {
			result = createDate(1900,1,1);
		}
		return result;
	}

	public static Calendar getCalendar() {
		Locale initLoc = LocaleManager.getDefaultLocale();
		TimeZone timeZone = CalendarUtils.getStoreTimeZone();
		Calendar result = null;
		if(timeZone != null)
			result = Calendar.getInstance(timeZone, initLoc);
		else
			result = Calendar.getInstance(initLoc);
		return result;
		
	}

	/**
	 * monthOfYear is one-based and reduced by one, e.g. 1 maps to Calendar.JANUARY (0); the time
	 * of day stays at the current time.
	 */
	public static Calendar createDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar result = getCalendar();
		result.set(Calendar.YEAR, year);
		result.set(Calendar.MONTH, monthOfYear - 1);
		result.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return result;
	}

	/**
	 * Truncates both calendars to midnight in place, so the caller's objects lose their time of
	 * day, then counts days inclusively: the same day gives 0 + 1 = 1 and the next day gives 2.
	 */
	public static int daysBetween(Calendar start, Calendar end) {
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);

		long end_time_in_millis = end.getTime().getTime();
		long start_time_in_millis = start.getTime().getTime();
		int diffDays = (int) ((end_time_in_millis - start_time_in_millis) / ((1000 * 60 * 60 * 24))) + 1;
		return diffDays;
	}

	public static int getDayOfMonth(Calendar dateTime) {
		int dayOfMonth = dateTime.get(Calendar.DAY_OF_MONTH);
		return dayOfMonth;
	}

	/**
	 * startDate is advanced in place, so after the call it sits numOfDays days past where it
	 * began.
	 */
	public static String[] getFormattedDates(Context context, Calendar startDate, int numOfDays) {
		String[] ret = new String[numOfDays];
		for (int i = 0; i < numOfDays; i++) {
			String date = FormatUtils.formatDateTimeWithZone(context, startDate);
			ret[i] = date;
			startDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return ret;
	}

	public static Calendar getAdvanceOrderDate() {
		Calendar result = getEarliestOrderTime();
		Integer advance_order_days = AppData.getInteger(MarketUtils.ConfigKey.advance_order_days);
		result.add(Calendar.DAY_OF_MONTH, advance_order_days);
		return result;
	}

	/**
	 * Returns the later of the configured advance-order start (now when unset) and now plus the
	 * buffer minutes, e.g. with no start set and a 30-minute buffer, now + 30 minutes wins.
	 */
	public static Calendar getEarliestOrderTime() {
		Calendar soonest_possible_order_date = getCalendar();
		Date advance_order_start_datetime = AppData.getDate(MarketUtils.ConfigKey.advance_order_start_datetime);
		if (advance_order_start_datetime != null) {
			soonest_possible_order_date.setTime(advance_order_start_datetime);
		}
		Calendar minimum_order_time = getCalendar();
		Integer advance_order_minute = AppData.getInteger(MarketUtils.ConfigKey.advance_order_start_buffer_minute);
		minimum_order_time.add(Calendar.MINUTE, advance_order_minute);
		if (soonest_possible_order_date.after(minimum_order_time)) {
			return soonest_possible_order_date;
		} else {
			return minimum_order_time;
		}
	}

	public static int getMonth(Calendar dateTime) {
		int month = dateTime.get(Calendar.MONTH) + 1;
		return month;
	}

	// Uses the store's time zone (adjusted for daylight saving when the store time falls in the DST period),
	// otherwise the cached or configured default time zone.
	public static TimeZone getStoreTimeZone()
	{

		// Each branch that finds a store zone returns from inside it. A selected store whose zone
		// is ignored or missing, or an offline catalog without store info, falls through to the
		// session and default lookup at the end.
		String timeZoneString;


		if(CartManager.getInstance().getSelectedStore()!= null && !MarketUtils.isStoreTimeZoneIgnored())
		{
			StoreInfo store = CartManager.getInstance().getSelectedStore();
			if(store.getStoreTimeZone() != null)
			{
				// The standard offset is the result whenever DST data is incomplete, the store
				// timestamp fails to parse, or it lies outside the DST window.
				timeZoneString = store.getStoreTimeZone().getSTDOffset();
				if(store.getStoreTimeZone().getDSTBegins() != null && store.getStoreTimeZone().getDSTEnds() != null
						&& store.getStoreTimeZone().getDSTOffset() != null)
				{
					SimpleDateFormat format = null;
					if(store.getstoreEdt().contains("."))
					{
						format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
					}
					else
					{
						format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
					}
					Date storeTime = null;
					try {
						storeTime = format.parse(store.getstoreEdt());

						if(storeTime == null ) {
							storeTime = new Date();
						}
						// Both bounds are exclusive, so a time exactly at DST begin or end keeps
						// the standard offset.
						if(storeTime.after(store.getStoreTimeZone().getDSTBegins()) && storeTime.before(store.getStoreTimeZone().getDSTEnds()))
						{
							// The DST offset divided by 60 with integer division is added as whole
							// hours, e.g. "60" adds 1, and adjustOffset then turns "GMT+08:00"
							// into "GMT+9:00".
							int timeMinutes = Integer.parseInt(store.getStoreTimeZone().getDSTOffset())/60;
							String timeZoneStringUTCAdj = adjustOffset(timeZoneString, timeMinutes);
							TimeZone requiredZone = TimeZone.getTimeZone(timeZoneStringUTCAdj);
							return requiredZone;
						}
						else
						{
							TimeZone requiredZone = TimeZone.getTimeZone(timeZoneString);
							return requiredZone;
						}
					} catch (ParseException e) {
						TimeZone requiredZone = TimeZone.getTimeZone(timeZoneString);
						return requiredZone;
					}
				}
				TimeZone requiredZone = TimeZone.getTimeZone(timeZoneString);
				return requiredZone;
			}
		}else if(OrderMenuController.isOfflineMode() && CartManager.getInstance().getSelectedStore()== null && MarketUtils.useCatalogStoreTimeZone())
		{
			// Reached only in offline mode with no selected store and the catalog time-zone option
			// on; the catalog instance is cast to StoreInfoHolder to reach its store info, and the
			// same DST rules as above apply.
			StoreInfoHolder store1= (StoreInfoHolder) ProductCatalog.getInstance();
			StoreInfo store = store1.getStoreInfo();
			if(store!= null)
			{
				if(store.getStoreTimeZone() != null)
				{
					timeZoneString = store.getStoreTimeZone().getSTDOffset();
					if(store.getStoreTimeZone().getDSTOffset() != null && store.getStoreTimeZone().getDSTBegins() != null
							&& store.getStoreTimeZone().getDSTEnds() != null)
					{
						SimpleDateFormat format = null;
						if(store.getstoreEdt().contains("."))
						{
							format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
						}
						else
						{
							format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
						}

						Date storeTime = null;
						try {
							storeTime = format.parse(store.getstoreEdt());

							if(storeTime == null ) {
								storeTime = new Date();
							}

							if(storeTime.after(store.getStoreTimeZone().getDSTBegins()) && storeTime.before(store.getStoreTimeZone().getDSTEnds()))
							{
								int timeMinutes = Integer.parseInt(store.getStoreTimeZone().getDSTOffset())/60;
								String timeZoneStringUTCAdj = adjustOffset(timeZoneString, timeMinutes);
								TimeZone requiredZone = TimeZone.getTimeZone(timeZoneStringUTCAdj);
								return requiredZone;
							}
							else
							{
								TimeZone requiredZone = TimeZone.getTimeZone(timeZoneString);
								return requiredZone;
							}
						} catch (ParseException e) {
							TimeZone requiredZone = TimeZone.getTimeZone(timeZoneString);
							return requiredZone;
						}
					}

					TimeZone requiredZone = TimeZone.getTimeZone(timeZoneString);
					return requiredZone;
				}
			}
		}

		// The session-cached zone short-circuits the rest; on the first miss, default_timezone (or
		// the device zone when blank) is stored in the session so later calls return it directly.
		if(CustomerSession.getInstance().getTimeZone() != null ){
			return CustomerSession.getInstance().getTimeZone();
		}else {
			TimeZone requiredZone;
			timeZoneString = ConfigManager.getPropertyByKey(ConfigManager.PropertyKey.default_timezone);
			if (!StringUtils.isBlank(timeZoneString)) {
				requiredZone = TimeZone.getTimeZone(timeZoneString);
			}else {
				requiredZone = TimeZone.getDefault();
			}
			DebugLogger.debug(CalendarUtils.class, "getTimeZone() returned default info: " + requiredZone + " timeZoneString" + timeZoneString);
			CustomerSession.getInstance().setTimeZone(requiredZone);

			return CustomerSession.getInstance().getTimeZone();
		}
	}

	/**
	 * Adds hours to the signed hour part and rebuilds the string with one sign and no leading
	 * zero, keeping everything from the colon on. For example, "GMT-05:00" with 1 gives -5 + 1 =
	 * -4 and "GMT-4:00". The larger indexOf picks whichever sign is present, since the other is
	 * -1.
	 */
	private static String adjustOffset(String timeZoneString, int hours) {
		int signIndex = Math.max(timeZoneString.indexOf("+"), timeZoneString.indexOf("-"));
		int sign = (signIndex >= 0 && timeZoneString.charAt(signIndex) == '-') ? -1 : 1;
		hours += sign * Integer.parseInt(timeZoneString.substring(signIndex + 1, timeZoneString.indexOf(":")));
		return timeZoneString.substring(0, Math.max(signIndex, 0)) + (hours < 0 ? "-" : "+") + Math.abs(hours) + timeZoneString.substring(timeZoneString.indexOf(":"));
	}

	public static int getYear(Calendar dateTime) {
		int year = dateTime.get(Calendar.YEAR);
		return year;
	}

	public static boolean isWeekend(Integer day) {
		return (day == Calendar.SATURDAY || day == Calendar.SUNDAY);
	}

	/**
	 * Rounds the minute up to the next multiple of the configured gap, changing c in place. With a
	 * gap of 15, minute 7 becomes 15, minute 15 stays, and minute 50 becomes 60, rolling into the
	 * next hour. Seconds are not touched.
	 */
	public static Calendar roundUpToGap(Calendar c) {
		int minute = c.get(Calendar.MINUTE);
		int gap = AppData.getInteger(MarketUtils.ConfigKey.advance_order_gap);
		int flooredMinute = (int) Math.ceil((double) minute / (double) gap) * gap;
		int diff = flooredMinute - minute;
		c.add(Calendar.MINUTE, diff);
		return c;
	}

}
