/*
 * Date helpers used for logging: counting whole days between two millisecond timestamps and
 * formatting a time as local date-time text with milliseconds.
 */
package com.galmera.google.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * 计算两个时间相差多少天
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static int diffDays(final long startTime, final long endTime) {
        if (startTime <= 0) {
            return 0;
        }
        Log.d("TimeUtil", "startTime: " + TimeUtil.getTimestamp(startTime));
        Log.d("TimeUtil", "endTime: " + TimeUtil.getTimestamp(endTime));

        // Divides by 86,400,000 ms per day and truncates toward zero, e.g. a 36-hour gap gives 1
        // and an end before the start gives a negative count.
        return (int) ((endTime - startTime) / (24 * 60 * 60 * 1000));
    }

    /**
     * 转换时间的时间戳
     *
     * @param currentTime
     * @return
     */
    public static String getTimestamp(long currentTime) {
        return convertLongTimestamp(new Date(currentTime));
    }

    public static String convertLongTimestamp(Date d) {
        if (d == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d);
    }
}
