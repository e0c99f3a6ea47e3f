/*
 * Collects the device part of a record. The ANDROID_ID setting is read once, in the constructor.
 * The oaid starts from GalmeRaLogConfig.OAID_STR when the object is created and can be replaced
 * later with setOaidKey. Screen size, locale and time zone are read again on each toKvList call,
 * so a change in locale or display shows up in the next record.
 */
package com.tellanix.ghomelog.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.tellanix.ghomelog.GalmeRaLogConfig;
import com.tellanix.ghomelog.Kv;

import java.util.ArrayList;
import java.util.List;

/**
 * The device part of every record. The identifiers (android_id, oaid) are left out when the
 * caller may not send them.
 */
public class DeviceInfo {
    private final Context context;
    private final String androidId;
    /**
     * OAID_STR is read when the field is initialised, so changing the config afterwards does not
     * reach an existing DeviceInfo; only setOaidKey does.
     */
    private String oaid = GalmeRaLogConfig.OAID_STR;

    public DeviceInfo(Context context) {
        this.context = context;
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setOaidKey(String oaid) {
        this.oaid = oaid;
    }

    public List<Kv> toKvList() {
        return toKvList(true);
    }

    public List<Kv> toKvList(boolean hasPhoneId) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String[] countryAndLanguage = MiscInfo.getCountryAndLanguage(context);
        List<Kv> list = new ArrayList<>();
        list.add(new Kv("device_brand", Build.BRAND));
        list.add(new Kv("device_model", Build.MODEL));
        list.add(new Kv("device_manufacturer", Build.MANUFACTURER));
        // Width comes first and height second, joined by "x", e.g. 1080 and 2340 give "1080x2340".
        list.add(new Kv("screen_resolution", dm.widthPixels + "x" + dm.heightPixels));
        list.add(new Kv("os_name", "Android"));
        list.add(new Kv("os_version", Build.VERSION.RELEASE));
        // SDK_INT is stored as an int, so ToString.of writes it as a JSON number, not a string.
        list.add(new Kv("os_api_level", Build.VERSION.SDK_INT));
        list.add(new Kv("os_country", countryAndLanguage[0]));
        list.add(new Kv("os_language", countryAndLanguage[1]));
        list.add(new Kv("os_timezone", MiscInfo.getTimeZone(context)));
        // With hasPhoneId false the list is two entries shorter; everything else is the same.
        if (hasPhoneId) {
            list.add(new Kv("android_id", androidId));
            list.add(new Kv("oaid", oaid));
        }
        return list;
    }
}
