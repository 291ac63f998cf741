package com.pelmevex.zozo.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts for pickers, chat time stamps and the session list.
 */
public class DateUtil {

    /**
     * "yyyy-MM-dd HH:mm", e.g. "2016-03-08 09:05".
     */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * The time stamp shown between chat messages: "HH:mm" today, "昨天 HH:mm" yesterday,
     * "MM-dd HH:mm" earlier this year and "yyyy-MM-dd HH:mm" before that.
     */
    public static String getTimeDiffDesc(Date date) {
        int days = daysBeforeToday(date.getTime());
        if (days == 0) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        }
        if (isThisYear(date.getTime())) {
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * The short time of a conversation row from epoch seconds: "HH:mm" today, "昨天" yesterday,
     * "MM-dd" earlier this year and "yy-MM-dd" before that.
     */
    public static String getSessionTime(int timeSeconds) {
        long millis = timeSeconds * 1000L;
        Date date = new Date(millis);
        int days = daysBeforeToday(millis);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        if (days == 1) {
            return "昨天";
        }
        if (isThisYear(millis)) {
            return new SimpleDateFormat("MM-dd").format(date);
        }
        return new SimpleDateFormat("yy-MM-dd").format(date);
    }

    /**
     * Whole calendar days from the given time to today: 0 for today, 1 for yesterday, negative
     * for a day in the future.
     */
    private static int daysBeforeToday(long millis) {
        Calendar today = Calendar.getInstance();
        startOfDay(today);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        startOfDay(day);
        long diff = today.getTimeInMillis() - day.getTimeInMillis();
        // round, so a daylight-saving day of 23 or 25 hours still counts as one
        return (int) Math.round(diff / 86400000.0);
    }

    private static boolean isThisYear(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR);
    }

    private static void startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }
}
