/*
 * Formats second-based timestamps as short labels relative to the device's current time. Each
 * method builds a Calendar for the input and one from now. It moves the second one back to today's
 * midnight, then yesterday's midnight, then the first of January, and picks the format from the
 * first boundary the input falls after. getTimeStr gives a date or a time alone, while
 * getChatTimeStr keeps the clock time. The localised year, month, day and yesterday words come
 * from app resources.
 */
package com.bravovan.bravovan.utils;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.SCSJApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * A timestamp of 0 means no time and returns the empty string. Example: an input at 08:30
     * today gives "08:30", one at 22:00 the previous day gives the yesterday word, and an older
     * one from earlier this year gives the month-day form.
     */
    public static String getTimeStr(long timeStamp) {
        String timeStr = "";
        if (timeStamp == 0) {
            return timeStr;
        }
        Calendar inputTime = Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds; a value already in
        // milliseconds would land far in the future.
        inputTime.setTimeInMillis(timeStamp * 1000);

        Date currenTimeZone = inputTime.getTime();
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds keep their current values, so the cutoff is a little after
        // 23:59 today.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);

        SimpleDateFormat sdf;
        //晚于今天的时间显示完整日期
        if (calendar.before(inputTime)) {
            sdf = new SimpleDateFormat("yyyy" + SCSJApplication.getContext().getResources().getString(R.string.time_year) + "MM"
                    + SCSJApplication.getContext().getResources().getString(R.string.time_month) + "dd"
                    + SCSJApplication.getContext().getResources().getString(R.string.time_day));
            timeStr = sdf.format(currenTimeZone);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            //1.判断是不是今天，今天时间显示18:50
            if (calendar.before(inputTime)) {
                sdf = new SimpleDateFormat("HH:mm");
                timeStr = sdf.format(currenTimeZone);
            } else {
                //2.判断是不是昨天，昨天显示为YESTERDAY
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                // The calendar now holds yesterday's midnight. Because before() is strict, an
                // input exactly at today's midnight also gets the yesterday word.
                if (calendar.before(inputTime)) {
                    timeStr = SCSJApplication.getContext().getResources().getString(R.string.time_yesterday);
                } else {
                    //4.判断是不是今年，今年显示为05-11
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    // With day 1 and month 0, the calendar is 1 January at midnight of the year it
                    // holds, so anything later in that year gets the month-day form.
                    calendar.set(Calendar.MONTH, 0);
                    if (calendar.before(inputTime)) {
                        sdf = new SimpleDateFormat("MM-dd");
                        timeStr = sdf.format(currenTimeZone);
                    } else {
                        //5.显示完整日期
                        sdf = new SimpleDateFormat("yyyy" + SCSJApplication.getContext().getResources().getString(R.string.time_year) + "MM"
                                + SCSJApplication.getContext().getResources().getString(R.string.time_month) + "dd"
                                + SCSJApplication.getContext().getResources().getString(R.string.time_day));
                        timeStr = sdf.format(currenTimeZone);
                    }
                }
            }
        }
        return timeStr;
    }

    /**
     * Unlike getTimeStr, every past branch adds HH:mm. The first test compares with the exact
     * current moment, so a time equal to now or later gets the plain yyyy-MM-dd form from the else
     * branch.
     */
    public static String getChatTimeStr(long timeStamp) {
        String timeStr = "";
        if (timeStamp == 0) {
            return timeStr;
        }
        Calendar inputTime = Calendar.getInstance();
        inputTime.setTimeInMillis(timeStamp * 1000);

        Date currenTimeZone = inputTime.getTime();
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat sdf;
        //判断当前时间是否晚于聊天记录的时间
        if (calendar.after(inputTime)) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            //1.判断是不是今天，今天时间显示18:50
            if (calendar.before(inputTime)) {
                sdf = new SimpleDateFormat("HH:mm");
                timeStr = sdf.format(currenTimeZone);
            } else {
                //2.判断是不是昨天，昨天显示为YESTERDAY
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                // Example: an input at 21:15 yesterday gives the yesterday word, a space and
                // "21:15".
                if (calendar.before(inputTime)) {
                    sdf = new SimpleDateFormat("HH:mm");
                    timeStr = SCSJApplication.getContext().getResources().getString(R.string.time_yesterday) + " " + sdf.format(currenTimeZone);
                } else {
                    //4.判断是不是今年，今年显示为05-11 18:50
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, 0);
                    if (calendar.before(inputTime)) {
                        sdf = new SimpleDateFormat("MM-dd HH:mm");
                        timeStr = sdf.format(currenTimeZone);
                    } else {
                        //5.显示完整日期和时间
                        sdf = new SimpleDateFormat("yyyy" + SCSJApplication.getContext().getResources().getString(R.string.time_year) + "MM"
                                + SCSJApplication.getContext().getResources().getString(R.string.time_month) + "dd"
                                + SCSJApplication.getContext().getResources().getString(R.string.time_day) + " HH:mm");
                        timeStr = sdf.format(currenTimeZone);
                    }
                }
            }
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            timeStr = sdf.format(currenTimeZone);
        }
        return timeStr;
    }
}
