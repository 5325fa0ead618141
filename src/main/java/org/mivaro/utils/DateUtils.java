package org.mivaro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts for the feed, content details, serve summaries and analytics.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Short relative time for the feed, e.g. "5 mins. ago"; older than a week gives the date.
     */
    public static String formatDate(Date date) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS,
                android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * Full month name in the device locale, e.g. "March".
     */
    public static String formatMonth(Date date) {
        return new SimpleDateFormat("MMMM", Locale.getDefault()).format(date);
    }

    /**
     * Relative time as words, e.g. "5 minutes ago"; older than a week gives the date.
     */
    public static String formatTimePeriod(Date date) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The current time in ISO 8601 form in UTC, e.g. "2015-03-05T14:07:09.123Z".
     */
    public static String getDateTodayISO() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
