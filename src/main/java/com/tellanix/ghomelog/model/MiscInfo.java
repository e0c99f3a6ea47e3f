/*
 * Reads the locale and time zone strings that DeviceInfo puts in each record.
 */
package com.tellanix.ghomelog.model;

import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;

public class MiscInfo {

    /**
     * {country, language} of the current configuration, e.g. {"US", "en"}.
     */
    public static String[] getCountryAndLanguage(Context context) {
        // Takes the first locale in the configuration's locale list. LocaleList needs API 24 or
        // later.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return new String[]{locale.getCountry(), locale.getLanguage()};
    }

    public static String getTimeZone(Context context) {
        // The context is not used; the result is the default time zone's ID, e.g. "Asia/Shanghai".
        return TimeZone.getDefault().getID();
    }
}
