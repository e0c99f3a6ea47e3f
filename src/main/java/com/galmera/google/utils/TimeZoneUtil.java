package com.galmera.google.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TimeZoneUtil {
    
    public static String getTimeZone() {
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        cal.add(Calendar.MILLISECOND, -zoneOffset);
        Long timeInMillis = cal.getTimeInMillis();
        return String.valueOf((System.currentTimeMillis() - timeInMillis) / Long.valueOf("3600000"));
    }
    
    public static String getLocalTime() {
        if (Integer.parseInt(getTimeZone()) < 10) {
            return getFormatedDateString(Float.parseFloat(getTimeZone())) + "+0" + getTimeZone() + ":00";
        } else {
            return getFormatedDateString(Float.parseFloat(getTimeZone())) + "+" + getTimeZone() + ":00";
        }
        
    }
    
    public static String getBeijingTime() {
        return getFormatedDateString(8) + "+08:00";
    }
    
    public static String getFormatedDateString(float timeZone) {
        if (timeZone > 13 || timeZone < -12) {
            timeZone = 0;
        }
        
        int rawOffset = (int) (timeZone * 60 * 60 * 1000);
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
        
        String localTime = formatter.format(new Date());
        return localTime;
    }
    
}
