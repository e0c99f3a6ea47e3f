package com.tellanix.ghomelog.util;

import com.tellanix.ghomelog.Kv;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a throwable or a record's key/value lists into strings for logging and upload.
 */
public class ToString {

    public static String of(Throwable e) {
        StringWriter sw = new StringWriter();
        // The printed trace includes any "Caused by" chain, so the whole cause history ends up in
        // the string.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * One flat JSON object of all three lists, in order; a later key replaces an earlier one.
     */
    public static String of(List<Kv> sysKvList, List<Kv> deviceKvList, List<Kv> extraKvList) {
        JSONObject json = new JSONObject();
        // The lists are merged in the order system, device, extra, so an extra key overrides a
        // device or system key with the same name.
        for (List<Kv> list : Arrays.asList(sysKvList, deviceKvList, extraKvList)) {
            for (Kv kv : list) {
                try {
                    json.put(kv.key, JSONObject.wrap(kv.value));
                } catch (JSONException e) {
                    GalmeRaClientLog.w("GalmeRaLogConfig", "skipped " + kv.key + ": " + e.getMessage());
                }
            }
        }
        return json.toString();
    }
}
