/*
 * Static helpers that turn values into display or wire text: dp to pixels, ISO and RFC 1123
 * timestamps in GMT, dates in the store time zone using market-configured patterns, estimated-time
 * ranges, prices and a letter rotation. The range helpers share one rule set read from AppData. A
 * range appears only when edt_display is on and edt_range_value is positive. The Japan market
 * spreads the range on both sides of the start, while other markets extend it forward only.
 * buildDateRange feeds formatDateRange, and formatIntegerRange applies the same rule to a plain
 * number.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.navigation.App;
import app.config.AppData;
import res.StringIds;

public class FormatUtils {

    public static int dpToPx(float dp)
    {
        Resources resources = App.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, so 26.
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }
    /**
     * Holds already formatted text, not dates; endDate and endTime are empty strings when no range
     * is shown.
     */
    public static class DateRange {
        public String startDate;
        public String endDate;
        public String startTime;
        public String endTime;
    }
    

    public static String formatIsoDateTime(Date date) {
        // English locale keeps digits and names ASCII; the Z is a literal, so the GMT zone set
        // below must match it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    public static String formatIsoDateTimeMillis(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    /**
     * zzz with the GMT zone prints GMT, giving the HTTP-date form.
     */
    public static String formatRfc1123(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);

    }

    /**
     * Tries the seconds-only form first; text with milliseconds fails there at the dot and is
     * parsed by the second pattern, whose failure is thrown to the caller.
     */
    public static Date parseIsoDateTime(String text) throws ParseException {
        Date date;
        SimpleDateFormat formatter;
        try {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = formatter.parse(text);
            return date;
        } catch (ParseException e) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = formatter.parse(text);
            return date;
        }
    }

    /**
     * Reads the text as GMT and returns null when it doesn't parse; an invalid pattern still
     * throws IllegalArgumentException from the constructor.
     */
    public static Date parseDateWithPattern(String text, String pattern) {
        try {
            SimpleDateFormat formater = new SimpleDateFormat(pattern, Locale.ENGLISH);
            formater.setTimeZone(TimeZone.getTimeZone("GMT"));
            return formater.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateTimeWithZone(Context context, Calendar date) {
        Calendar d = Calendar.getInstance(date.getTimeZone(), LocaleManager.getDefaultLocale());
        d.setTimeInMillis(date.getTimeInMillis());

        // DateUtils formats in the device zone, so the instant is shifted by the difference of raw
        // offsets to show the wall-clock time of date's zone: a UTC+9 zone on a UTC+8 device adds
        // one hour.
        d.add(Calendar.MILLISECOND, date.getTimeZone().getRawOffset() - TimeZone.getDefault().getRawOffset());

        return DateUtils.formatDateTime(context, d.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String formatDate(Date date) {
        // The pattern comes from the market setting, defaulting to yyyy/MM/dd, and output is in
        // the store time zone, not the device one.
        String pattern = AppData.getSettingOrDefault(MarketUtils.ConfigKey.date_format, "yyyy/MM/dd");
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, LocaleManager.getDefaultLocale());
        formatter.setTimeZone(CalendarUtils.getStoreTimeZone());
        return formatter.format(date);
    }

    public static String formatDateTime(Date date) {
        // Joins the date and time patterns with a space, yyyy/MM/dd HH:mm by default.
        String pattern = AppData.getSettingOrDefault(MarketUtils.ConfigKey.date_format, "yyyy/MM/dd") + " " + AppData.getSettingOrDefault(MarketUtils.ConfigKey.time_format, "HH:mm");
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, LocaleManager.getDefaultLocale());
        formatter.setTimeZone(CalendarUtils.getStoreTimeZone());
        return formatter.format(date);
    }

    public static String formatTime(Date date)
    {
        String pattern = AppData.getSettingOrDefault(MarketUtils.ConfigKey.time_format, "HH:mm");
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, LocaleManager.getDefaultLocale());
        formatter.setTimeZone(CalendarUtils.getStoreTimeZone());
        return formatter.format(date);
    }

    public static DateRange buildDateRange(Date startDate) {
        DateRange range = new DateRange();
        MarketUtils.CountryDialingCode market = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(MarketUtils.ConfigKey.market_id));
        Calendar cal = CalendarUtils.getCalendar();
        cal.setTime(startDate);
        // Round up to the next multiple of five minutes
        int minutes = cal.get(Calendar.MINUTE);
        int remainder = minutes % 5;
        // Only minutes are rounded and seconds stay: 10:03:40 becomes 10:05:40, while 10:05 is
        // left as is.
        if (remainder > 0) {
            cal.add(Calendar.MINUTE, 5 - remainder);
        }
        String startDateTime = FormatUtils.formatDate(cal.getTime());
        String startTimeTime = FormatUtils.formatTime(cal.getTime());
        boolean edt_display = AppData.getBoolean(MarketUtils.ConfigKey.edt_display);
        // Cleared up front so callers get empty text, not null, when no end is shown.
        range.endDate = "";
        range.endTime = "";
        if (edt_display) {
            if (AppData.getInteger(MarketUtils.ConfigKey.edt_range_value) > 0) {
                // Japan: with range 10 and rounded start 10:05, the start moves back to 09:55 and
                // the calendar then goes forward 20 minutes to an end of 10:15. Other markets keep
                // 10:05 and end at 10:15.
                if(market == MarketUtils.CountryDialingCode.JAPAN){
                    cal.add(Calendar.MINUTE, -(AppData.getInteger(MarketUtils.ConfigKey.edt_range_value)));
                    startTimeTime = FormatUtils.formatTime(cal.getTime());
                    startDateTime = FormatUtils.formatDate(cal.getTime());
					cal.add(Calendar.MINUTE, (AppData.getInteger(MarketUtils.ConfigKey.edt_range_value) * 2));
                } else {
                    cal.add(Calendar.MINUTE, AppData.getInteger(MarketUtils.ConfigKey.edt_range_value));
                }
                String endDateTime = FormatUtils.formatDate(cal.getTime());
                String endTimeTime = FormatUtils.formatTime(cal.getTime());

                range.endDate = endDateTime;
                range.endTime = endTimeTime;
            }
        }

        range.startDate = startDateTime;
        range.startTime = startTimeTime;
        return range;
    }

    /**
     * Same rule as buildDateRange on a number: v 20 with range 5 gives 15 to 25 for Japan and 20
     * to 25 elsewhere; otherwise only v is formatted with estimated_time.
     */
    public static String formatIntegerRange(Integer v) {
        String range;
        Integer startRange = v;
        Integer endRange = v;
        boolean edt_display = AppData.getBoolean(MarketUtils.ConfigKey.edt_display);
        if (edt_display) {
            if (AppData.getInteger(MarketUtils.ConfigKey.edt_range_value) > 0) {
                Integer diff = AppData.getInteger(MarketUtils.ConfigKey.edt_range_value);
                MarketUtils.CountryDialingCode market = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(MarketUtils.ConfigKey.market_id));
                if(market == MarketUtils.CountryDialingCode.JAPAN){
                    startRange = v - diff;
                    endRange = v + diff;
                } else
                {
                    startRange = v;
                    endRange = v + diff;
                }
                range = StringUtils.getStringFormatted(StringIds.estimated_time_range, startRange, endRange);
            }
            else {
                range = StringUtils.getStringFormatted(StringIds.estimated_time, startRange);
            }
        } else {
            range = StringUtils.getStringFormatted(StringIds.estimated_time, startRange);
        }
        return  range;
    }

    public static String formatDateRange(Date startDate) {
        DateRange range = buildDateRange(startDate);
        String formatString = "";
        boolean edt_display = AppData.getBoolean(MarketUtils.ConfigKey.edt_display);
        if (edt_display) {
            if (AppData.getInteger(MarketUtils.ConfigKey.edt_range_value) > 0) {
                // Dates compare as formatted text, so the end date is dropped only when both print
                // the same, giving D 10:05 - 10:15 rather than D 10:05 - D 10:15.
                if(range.startDate.equals(range.endDate)) {
                    formatString = range.startDate + " " + range.startTime + " - " + range.endTime;
                }
                else {
                    formatString = range.startDate + " " + range.startTime + " - " + range.endDate + " " + range.endTime;
                }

            }
            else {
                formatString = range.startDate + " " + range.startTime;
            }

        } else {
            formatString = range.startDate + " " + range.startTime;
        }
        return  formatString;
    }

    /**
     * null maps to 0.0 rather than null.
     */
    public static Double toDouble(BigDecimal value) {
        if (value != null) {
            return value.doubleValue();
        }
        return 0.0;
    }

    /**
     * null passes through as null; otherwise tags are dropped and entities decoded.
     */
    public static String stripHtml(String htmlText) {
        String strippedText = null;
        if (htmlText != null) {
            strippedText =  Html.fromHtml(htmlText).toString();
        }
        return strippedText;
    }

    /**
     * price_format is a DecimalFormat pattern read on every call; a null price gives null text.
     */
    public static String formatPriceDecimal(BigDecimal price) {
        if (price != null) {
            DecimalFormat f = new DecimalFormat(AppData.getSetting(MarketUtils.ConfigKey.price_format));
            return f.format(price);
        }
        return null;
    }

    public static String formatPrice(double price) {
        DecimalFormat f = new DecimalFormat(AppData.getSetting(MarketUtils.ConfigKey.price_format));
        return f.format(price);
    }

    /**
     * Matches the channel name case-insensitively to its numeric code; any other name yields null,
     * and a null type throws.
     */
    public static Integer notificationTypeId(String type) {
        if (type.equalsIgnoreCase(MarketUtils.NotificationChannel2.EMAIL.getCode())) {
            return MarketUtils.NotificationChannelCode.EMAIL.getCode();
        } else if (type.equalsIgnoreCase(MarketUtils.NotificationChannel2.SMS.getCode())) {
            return MarketUtils.NotificationChannelCode.SMS.getCode();
        }
        return null;
    }

    /**
     * Rotates ASCII letters by 13, keeping case and every other char, so two passes restore the
     * input: Ab1 becomes No1.
     */
    public static String rot13(String txt) {
        StringBuilder result = new StringBuilder();

        for (int i=0; i <txt.length(); i++) {
            char c = txt.charAt(i);

            if (c >= 'a' && c <= 'm') c += 13;
            else if (c >= 'n' && c <= 'z') c -= 13;
            else if (c >= 'A' && c <= 'M') c += 13;
            else if (c >= 'A' && c <= 'Z') c -= 13;

            result.append(c);
        }

        return result.toString();
    }
}
