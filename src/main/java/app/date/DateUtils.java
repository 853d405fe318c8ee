/*
 * Static date helpers: day bounds and range checks work through a Calendar in the default time
 * zone, while parsing reads strings as UTC and returns null instead of throwing on empty or
 * malformed input.
 */
package app.date;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helper class.
 */
public class DateUtils {
    private static final String TAG = "DateUtils";

    /**
     * The trailing Z is a literal, so no offset is read from the string and parseDateWith supplies
     * UTC instead; one instance is shared by every parseIsoDate call.
     */
    private static final SimpleDateFormat isoFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    /**
     * Signed difference: a start at 1000 ms and an end at 4000 ms gives 3000, and swapping them
     * gives -3000.
     */
    public static long millisBetween(Date startAt, Date endAt) {
        return endAt.getTime() - startAt.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static Date startOfDay(Date date) {
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static TimeZone timeZoneOf(String timeZone) {
        // Null or empty names fall back to the default zone; unknown names get GMT from
        // TimeZone.getTimeZone.
        if (timeZone == null || "".equals(timeZone)) {
            return TimeZone.getDefault();
        }
        return TimeZone.getTimeZone(timeZone);
    }

    /**
     * Both ends are inclusive, so a target equal to start or to end counts as inside.
     */
    public static boolean isBetween(Date target, Date start, Date end) {
        return (target.after(start)
                || target.equals(start))
                && (target.before(end)
                || target.equals(end));
    }

    public static Date parseIsoDate(final String dateString) {
        return parseDateWith(dateString, isoFormat);
    }

    public static Date parseDateWith(final String dateString, SimpleDateFormat format) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        try {
            // Set UTC time zone to parse date correctly.
            format.setTimeZone(timeZoneOf("UTC"));
            return format.parse(dateString);
        } catch (NullPointerException | ParseException e) {
            Logger.t(TAG).e(e, "Error while parsing date string.");
            return null;
        }
    }

    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
