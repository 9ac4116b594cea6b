/*
 * Turns moments and "yyyy-MM-dd" strings into local-midnight stamps in epoch seconds, and formats
 * such stamps as day, week and month titles and as bar labels. All steps use the device's default
 * time zone, so the same instant can fall on different days on phones set to different zones.
 */
package com.fenvavo.s.walkingpad.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day stamps and date labels for records. A record's time is the start of its local day in epoch
 * seconds, the unit that RecordManager's SQL reads with 'unixepoch'.
 */
public class TimeUtil {

    /**
     * Start of the local day holding the given moment, in epoch seconds.
     */
    public static long getTimeStamp(long millis) {
        // Calendar.getInstance uses the default zone, so the fields cleared below give local
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Dividing by 1000 gives seconds; midnight has zero milliseconds, so nothing is lost.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Start of today, local time, in epoch seconds.
     */
    public static long getTodayTimeStamp() {
        return getTimeStamp(System.currentTimeMillis());
    }

    /**
     * Start of a local day given as "yyyy-MM-dd", in epoch seconds.
     */
    public static long getTimeStamp(String day) {
        try {
            // Locale.US keeps the digits parsed as ASCII whatever the device language;
            // SimpleDateFormat is lenient by default, so day 30 of February rolls over into March
            // rather than failing.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day);
            return getTimeStamp(date.getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd date: " + day, e);
        }
    }

    /**
     * A title for the period starting at time (epoch seconds). period 0 (day) gives "2024/05/03",
     * 1 (week, from its Monday) gives "2024/04/29-05/05", 2 (month) gives "2024/05".
     */
    public static String format(Long time, int period) {
        // time is unboxed here, so null throws NullPointerException; multiplying by 1000 turns
        // seconds back into milliseconds.
        Date start = new Date(time * 1000);
        if (period == 1) {
            Calendar end = Calendar.getInstance();
            end.setTime(start);
            // The end is simply start plus six days and start is not moved, so the caller must
            // pass the week's first day; a start on the 29th of a 30-day month ends on the 5th of
            // the next.
            end.add(Calendar.DAY_OF_MONTH, 6);
            return pattern("yyyy/MM/dd").format(start) + "-" + pattern("MM/dd").format(end.getTime());
        } else if (period == 2) {
            return pattern("yyyy/MM").format(start);
        }
        // Any period other than 1 or 2 falls through to the day format.
        return pattern("yyyy/MM/dd").format(start);
    }

    /**
     * A bar label for the day at time (epoch seconds): the day of month alone ("03") when dayOnly,
     * otherwise month and day ("05/03").
     */
    public static String formatDay(Long time, boolean dayOnly) {
        return pattern(dayOnly ? "dd" : "MM/dd").format(new Date(time * 1000));
    }

    private static SimpleDateFormat pattern(String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; the labels
        // follow the device locale.
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }
}
