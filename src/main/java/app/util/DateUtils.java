package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * parse date to string by given pattern, return null if error occurs
     * 
     * @param date the date to be formatted to string
     * @param pattern the pattern style
     * @return null if error occurs
     */
    public static String formatDate(Date date, String pattern) {

        // SimpleDateFormat holds mutable state, so each call builds its own instance, and only one
        // thread ever holds this lock. Locale.CHINA fixes month and day names regardless of the
        // device locale.
        SimpleDateFormat dataFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        synchronized (dataFormat) {
            try {
                return dataFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * parse date to string by given pattern, return null if error occurs
     * 
     * @param date time milliseconds in long
     * @param pattern the pattern style
     * @return null if error occurs
     */
    public static String formatDate(long date, String pattern) {

        SimpleDateFormat dataFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        synchronized (dataFormat) {
            try {
                return dataFormat.format(new Date(date));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * the pattern must match the content format of text, it wont be parsed successfully and will
     * return null if content format dismatches the pattern.
     */
    public static Date parseDate(String text, String pattern) {

        SimpleDateFormat dataFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        synchronized (dataFormat) {
            try {
                return dataFormat.parse(text);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * get the interval count from start time to end time, if unitMilliSecond <= 0 returns -1, time
     * format pattern must match the give time text style.
     * 
     * @return -1 if unitMilliSecond <= 0 or end time is before start time
     */
    public static int getIntervalCount(String startTime, String endTime, String pattern,
            long unitMilliSecond) {

        if (unitMilliSecond <= 0)
            return -1;

        Date start = parseDate(startTime, pattern);
        Date end = parseDate(endTime, pattern);
        if (start == null || end == null)
            return -1;

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        calendar.setTime(start);
        long startTimeInMilli = calendar.getTimeInMillis();

        calendar.setTime(end);
        long endTimeInMilli = calendar.getTimeInMillis();
        if (endTimeInMilli < startTimeInMilli)
            return -1;

        return (int) ((endTimeInMilli - startTimeInMilli) / unitMilliSecond);
    }

    /**
     * format the date that lies the given number of days from now.
     * 
     * @param pattern date format pattern
     * @return format string
     */
    public static String getFutureDate(int interval, String pattern) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        calendar.add(Calendar.DATE, interval);

        return formatDate(calendar.getTimeInMillis(), pattern);
    }

}
