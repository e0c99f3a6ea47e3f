/*
 * Formats epoch milliseconds as text in the default time zone.
 */
package com.tellanix.ghomelog.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {

    /**
     * ISO 8601 with the local offset, e.g. "2024-01-02T03:04:05.678+08:00".
     */
    public static String getISO8601Timestamp(long timeInMil) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe. XXX
        // prints the offset as "+08:00", or "Z" when the offset is zero.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date(timeInMil));
    }

    /**
     * Local time, e.g. "2024-01-02 03:04:05".
     */
    public static String longToTimeString(long timeInMil) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeInMil));
    }
}
