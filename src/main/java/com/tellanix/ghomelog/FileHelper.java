package com.tellanix.ghomelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmera.google.utils.FileUtil;
import com.tellanix.ghomelog.util.GalmeRaClientLog;
import com.tellanix.ghomelog.util.SPUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The record files. Each file type (666 records, 1 errors, 2 ANRs) has its own directory and its
 * own comma-separated list of finished file names in the GAgent preferences.
 */
class FileHelper {

    static File getRecordDir(Context context) {
        return dir(context, "glog_record");
    }

    static File getErrorRecordDir(Context context) {
        return dir(context, "glog_error");
    }

    static File getAnrRecordDir(Context context) {
        return dir(context, "glog_anr");
    }

    /**
     * Appends the record as one line ",{...}"; UploadManager drops the first line's comma and
     * joins the lines into a JSON array.
     */
    static void saveRecord(String content, File file) {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
            bw.write("," + content);
            bw.newLine();
        } catch (IOException e) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "saveRecord: " + e);
        }
    }

    static void writeFileSD(Context context, String fileName, String content) {
        FileUtil.writeFileSD(context, fileName, content);
    }

    /**
     * The finished files of this type that are still on disk.
     */
    static List<String> getCanUploadExistsFile(Context context, int type) {
        List<String> result = new ArrayList<>();
        String key = listKey(type);
        if (key == null) {
            return result;
        }
        for (String name : TextUtils.split(SPUtils.getGAgentSP(context).getString(key, ""), ",")) {
            if (!name.isEmpty() && new File(dirOf(context, type), name).exists()) {
                result.add(name);
            }
        }
        return result;
    }

    /**
     * Deletes a sent file and takes its name off the list. A record posted straight away has no
     * file ("" name), so nothing changes then.
     */
    static void removeRecordFilesAndClearSp(Context context, int type, String filename) {
        String key = listKey(type);
        if (TextUtils.isEmpty(filename) || key == null) {
            return;
        }
        new File(dirOf(context, type), filename).delete();
        SharedPreferences sp = SPUtils.getGAgentSP(context);
        List<String> names = new ArrayList<>(Arrays.asList(TextUtils.split(sp.getString(key, ""), ",")));
        names.remove(filename);
        sp.edit().putString(key, TextUtils.join(",", names)).apply();
    }

    private static String listKey(int type) {
        switch (type) {
            case 666:
                return "CAN_REPORT_FILES";
            case 1:
                return "CAN_REPORT_ERROR_FILES";
            case 2:
                return "CAN_REPORT_ANR_FILES";
            default:
                return null;
        }
    }

    private static File dirOf(Context context, int type) {
        return type == 1 ? getErrorRecordDir(context) : type == 2 ? getAnrRecordDir(context) : getRecordDir(context);
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
