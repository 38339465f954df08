/*
 * Static date helpers built on three shared formatters, for full timestamps, dates and times, plus
 * a calendar factory fixed to the Chinese locale with weeks starting on Monday. Formatting and
 * parsing go through these formatters. Custom patterns clone one of them so the shared pattern
 * stays unchanged. Each month and weekday lookup takes a fresh calendar at the current instant and
 * adjusts fields from there.
 */
package com.melnetia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * date utilities
 */
public class DateUtils {

    /**
     * Full timestamp pattern: getDifference and getAfter parse with it and getAfter also formats
     * with it, so their strings must match it.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    public static String now() {
        return SIMPLE_DATE_FORMAT.format(getDate());
    }

    public static String format(Date date) {
        return (SIMPLE_DATE_FORMAT.format(date));
    }

    public static String format(Date date, String fmt) {
        // Cloning keeps applyPattern from altering the shared timestamp formatter that the other
        // methods use.
        SimpleDateFormat format = (SimpleDateFormat) SIMPLE_DATE_FORMAT
                .clone();
        format.applyPattern(fmt);
        return format.format(date);
    }

    public static String nowDate() {
        return DATE_FORMAT.format(getDate());
    }

    public static String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static String nowTime() {
        return TIME_FORMAT.format(getDate());
    }

    public static String timeFormat(Date date) {
        return TIME_FORMAT.format(date);
    }

    public static Date getDate() {
        return new Date();
    }

    public static Date getDate(long when) {
        return new Date(when);
    }

    public static Calendar getCalendar() {
        // Making Monday the first day decides which week getWeekDay resolves into.
        Calendar calendar = GregorianCalendar.getInstance(Locale.CHINESE);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar;
    }

    public static long getMillis() {
        return System.currentTimeMillis();
    }

    public static int getMonth() {
        // Calendar.MONTH counts from 0, so adding 1 makes January 1 and December 12.
        return getCalendar().get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfWeek() {
        // Returns Calendar constants, Sunday 1 through Saturday 7, whatever the Monday week start.
        return getCalendar().get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfYear() {
        return getCalendar().get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isBefore(Date date1, Date date2) {
        return date1.before(date2);
    }

    public static boolean isAfter(Date date1, Date date2) {
        return date1.after(date2);
    }

    public static boolean isDateEquals(Date date1, Date date2) {
        // Equal only when both hold the same millisecond, not merely the same day.
        return date1.compareTo(date2) == 0;
    }

    public static boolean isDateBetween(Date start, Date end, Date d) {
        // Strict on both ends, so a d equal to start or end gives false.
        return start.before(d) && end.after(d);
    }

    public static Date getLastDayOfMonth() {
        Calendar calendar = getCalendar();

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar is lenient by default, so setting month 12 from December rolls into January of
        // the next year. Setting MILLISECOND to -1 then steps back to 23:59:59.999 on the last day
        // of the original month.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        calendar.set(Calendar.MILLISECOND, -1);

        return calendar.getTime();
    }

    public static Date getFirstDayOfMonth() {
        Calendar calendar = getCalendar();

        // Time fields are zeroed so the result is midnight at the start of day one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    private static Date getWeekDay(int day) {
        Calendar calendar = getCalendar();
        // Keeps the current time of day; with Monday first, getSunday gives the Sunday that ends
        // this week, not the one before it.
        calendar.set(Calendar.DAY_OF_WEEK, day);
        return calendar.getTime();
    }

    public static Date getMonday() {
        return getWeekDay(Calendar.MONDAY);
    }

    public static Date getTuesday() {
        return getWeekDay(Calendar.TUESDAY);
    }

    public static Date getWednesday() {
        return getWeekDay(Calendar.WEDNESDAY);
    }

    public static Date getThursday() {
        return getWeekDay(Calendar.THURSDAY);
    }

    public static Date getFriday() {
        return getWeekDay(Calendar.FRIDAY);
    }

    public static Date getSaturday() {
        return getWeekDay(Calendar.SATURDAY);
    }

    public static Date getSunday() {
        return getWeekDay(Calendar.SUNDAY);
    }

    public static Date parse(String dateString) throws ParseException {
        return SIMPLE_DATE_FORMAT.parse(dateString);
    }

    public static Date parseDate(String dateString) throws ParseException {
        return DATE_FORMAT.parse(dateString);
    }

    public static Date parseTime(String timeString) throws ParseException {
        // Only the time of day is read, so the returned Date lies on the epoch day.
        return TIME_FORMAT.parse(timeString);
    }

    public static Date parse(String dateString, String pattern)
            throws ParseException {
        SimpleDateFormat format = (SimpleDateFormat) SIMPLE_DATE_FORMAT.clone();
        format.applyPattern(pattern);
        return format.parse(dateString);
    }

    public static long getDifference(String date1, String date2)
            throws ParseException {
        Date d1 = SIMPLE_DATE_FORMAT.parse(date1);
        Date d2 = SIMPLE_DATE_FORMAT.parse(date2);
        // Absolute milliseconds, so argument order does not matter: 10:00:00 and 10:01:30 on the
        // same day give 90000.
        return Math.abs(d1.getTime() - d2.getTime());
    }

    public static String getAfter(String date, long period)
            throws ParseException {
        Date d1 = SIMPLE_DATE_FORMAT.parse(date);
        // period is in milliseconds and may be negative: 3600000 turns 10:00:00 into 11:00:00, and
        // crossing midnight carries into the date.
        long afterTime = d1.getTime() + period;

        return format(getDate(afterTime));
    }

}
