/*
 * Converts between date strings and millisecond times with SimpleDateFormat, and picks a shorter
 * or longer display form for TextViews by how near a time is to now. getTime is the single parse
 * step: it returns 0 when parsing fails. Callers that check time > 0 then leave their output
 * unchanged, while isSameDay uses the 0 as it is. All formatters except the one in isCurrentDay
 * use the default locale and time zone.
 */
package com.evrerel.chinamobile.util;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final String PATTERN_TODAY = "HH:mm";
    public static final String PATTERN_LAST_DAY = "MM-dd HH:mm";
    public static final String PATTERN_LAST_YEAR = "yyyy-MM-dd HH:mm";

    public static final String PATTERN_FULL_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_FULL_DAY = "yy-MM-dd";

    /**
     * Returns "" for a null date. getTimeStr below has no such check, so a null date there throws
     * a NullPointerException from format.
     */
    public static String getTimeString(Date date, String pattern) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * The exception is caught and printed, so any unparsable input yields 0. A time exactly at the
     * epoch also yields 0, and earlier times yield negative values, which callers testing time > 0
     * treat the same as a failure.
     */
    public static long getTime(String dateTime, String pattern) {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            time = sdf.parse(dateTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Parses and then re-formats with the same pattern, so lenient parsing normalises the text.
     * For example, "25:00" with "HH:mm" rolls over into the next day and comes back as "01:00".
     * Unparsable input gives "".
     */
    public static String getTimeFromString(String dateTime, String pattern) {
        long time = getTime(dateTime, pattern);
        if (time > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(new Date(time));
        }
        return "";
    }

    public static String getTimeStr(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Only an earlier year puts the year in the text. A time in the current or a later year whose
     * month and day equal today's shows only HH:mm, and any other shows MM-dd HH:mm. A failed
     * parse leaves tvTime untouched.
     */
    public static void setTime(TextView tvTime, String datetime) {
        long time = getTime(datetime, PATTERN_FULL_TIME);
        if (time > 0) {
            Date today = new Date();
            Date pubDay = new Date(time);

            if (today.getYear() > pubDay.getYear()) {
                tvTime.setText(getTimeString(pubDay, PATTERN_LAST_YEAR));
            } else if (today.getMonth() == pubDay.getMonth()
                    && today.getDate() == pubDay.getDate()) {
                tvTime.setText(getTimeString(pubDay, PATTERN_TODAY));
            } else {
                tvTime.setText(getTimeString(pubDay, PATTERN_LAST_DAY));
            }
        }
    }

    /**
     * Calendar.add rolls the day back across month and year ends, so "yesterday" is correct on the
     * first of a month. tvTime2 is shown only for times in another year.
     */
    public static void setTime2(TextView tvTime1, TextView tvTime2, String datetime) {
        long time = getTime(datetime, PATTERN_FULL_TIME);
        if (time > 0) {
            Calendar today = Calendar.getInstance();// 今天的时间
            Calendar yesterdsay = Calendar.getInstance();
            yesterdsay.add(Calendar.DAY_OF_MONTH, -1); // 今天-1得到昨天
            Calendar createDay = Calendar.getInstance();
            createDay.setTime(new Date(time));// 将时间戳设置为需要处理的时间

            if (today.get(Calendar.YEAR) == createDay.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == createDay.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) == createDay.get(Calendar.DAY_OF_MONTH)) {
                tvTime1.setText("今天");
                tvTime2.setVisibility(View.GONE);
            } else if (yesterdsay.get(Calendar.YEAR) == createDay.get(Calendar.YEAR)
                    && yesterdsay.get(Calendar.MONTH) == createDay.get(Calendar.MONTH)
                    && yesterdsay.get(Calendar.DAY_OF_MONTH) == createDay.get(Calendar.DAY_OF_MONTH)) {
                tvTime1.setText("昨天");
                tvTime2.setVisibility(View.GONE);
            } else if (today.get(Calendar.YEAR) == createDay.get(Calendar.YEAR)) {

                // Evaluated left to right, so the int addition happens before the concatenation.
                // MONTH is zero-based: month index 2 and day 5 give 2 + 1 = 3, then "3-5".
                tvTime1.setText(createDay.get(Calendar.MONTH) + 1 + "-" + createDay.get(Calendar.DAY_OF_MONTH));
                tvTime2.setVisibility(View.GONE);
            } else {
                tvTime1.setText(createDay.get(Calendar.YEAR) + "");
                tvTime2.setVisibility(View.VISIBLE);
                tvTime2.setText(createDay.get(Calendar.MONTH) + 1 + "-" + createDay.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    /**
     * Neither parse result is checked. Two unparsable strings both become 0 and therefore compare
     * as the same day.
     */
    public static boolean isSameDay(String oldDay, String newDay) {
        long time1 = getTime(oldDay, PATTERN_FULL_TIME);
        long time2 = getTime(newDay, PATTERN_FULL_TIME);
        Calendar createDay1 = Calendar.getInstance();
        createDay1.setTime(new Date(time1));// 将时间戳设置为需要处理的时间1
        Calendar createDay2 = Calendar.getInstance();
        createDay2.setTime(new Date(time2));// 将时间戳设置为需要处理的时间2
        return createDay1.get(Calendar.YEAR) == createDay2.get(Calendar.YEAR)
                && createDay1.get(Calendar.MONTH) == createDay2.get(Calendar.MONTH)
                && createDay1.get(Calendar.DAY_OF_MONTH) == createDay2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Compares the two days as "yy-MM-dd" strings in the default time zone. Locale.CHINA affects
     * only the formatting symbols, and the year is matched only by its last two digits.
     */
    public static boolean isCurrentDay(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtil.PATTERN_FULL_DAY, Locale.CHINA);
        String currentDay = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        String day = simpleDateFormat.format(new Date(time));
        if (currentDay.equals(day)) {
            return true;
        }

        return false;
    }
}
