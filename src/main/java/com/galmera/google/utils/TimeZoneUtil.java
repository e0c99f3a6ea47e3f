/*
 * Produces the current time as text for a UTC offset. getTimeZone reads the device's standard
 * offset in hours, getLocalTime formats now at that offset and appends it as ±HH:MM, and
 * getBeijingTime does the same for a fixed +8 hours.
 */
package com.galmera.google.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TimeZoneUtil {
    
    public static String getTimeZone() {
        Calendar cal = Calendar.getInstance();
        // ZONE_OFFSET excludes daylight saving, so a zone in summer time still reports its
        // standard offset.
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        // Hours east of UTC: "8" or "-5", and a zone with minutes as a fraction, e.g. "5.5".
        return zoneOffset % 3600000 == 0 ? String.valueOf(zoneOffset / 3600000) : String.valueOf(zoneOffset / 3600000f);
    }
    
    public static String getLocalTime() {
        float timeZone = Float.parseFloat(getTimeZone());
        int minutes = Math.round(Math.abs(timeZone) * 60);
        // The offset as "+08:00", "-05:00" or "+05:30".
        String offset = String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
        if (timeZone < 0) {
            return getFormatedDateString(timeZone) + "-" + offset;
        } else {
            return getFormatedDateString(timeZone) + "+" + offset;
        }
        
    }
    
    public static String getBeijingTime() {
        return getFormatedDateString(8) + "+08:00";
    }
    
    public static String getFormatedDateString(float timeZone) {
        // Offsets outside -12 to +13 hours fall back to UTC.
        if (timeZone > 13 || timeZone < -12) {
            timeZone = 0;
        }
        
        int rawOffset = (int) (timeZone * 60 * 60 * 1000);
        // A zone id with this raw offset serves only as a label, because a SimpleTimeZone without
        // rules applies just the offset; the device's default zone is used only when no id
        // matches.
        String[] ids = TimeZone.getAvailableIDs(rawOffset);
        TimeZone simpleTimeZone = null;
        if (ids.length == 0) {
            simpleTimeZone = TimeZone.getDefault();
        } else {
            simpleTimeZone = new SimpleTimeZone(rawOffset, ids[0]);
        }
        
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(simpleTimeZone);
        
        return formatter.format(new Date());
    }
    
}
