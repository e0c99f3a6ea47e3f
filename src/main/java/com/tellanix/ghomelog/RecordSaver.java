/*
 * Queues analytics and crash records, either writing them into a rolling local record file or
 * uploading them at once, and moves finished files into a comma-separated ready-to-report list
 * kept in SharedPreferences. The public save methods build three key-value lists (system, device
 * and extra), serialize them through ToString.of and hand the text to addRecordAsync, which runs
 * the write or upload on ExecutorUtil. addRecord counts the records in the current file and rolls
 * it over once it holds MAX_REPORT_SIZE records or its first record is five minutes old. If
 * neither limit has been reached, it arms a one-shot five-minute timer that forces the same
 * rollover. setAppInfo has to run before any save that reads appInfo.
 */
package com.tellanix.ghomelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tellanix.ghomelog.model.AppInfo;
import com.tellanix.ghomelog.model.DeviceInfo;
import com.tellanix.ghomelog.model.MiscInfo;
import com.tellanix.ghomelog.util.ExecutorUtil;
import com.tellanix.ghomelog.util.GalmeRaClientLog;
import com.tellanix.ghomelog.util.MD5;
import com.tellanix.ghomelog.util.SPUtils;
import com.tellanix.ghomelog.util.TimeHelper;
import com.tellanix.ghomelog.util.ToString;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class RecordSaver {
    /**
     * Preference keys for the current file's name, first-record time and record count. The
     * constructor and the rollover write all three in one edit, so after a restart they describe
     * the same file.
     */
    private final static String CUR_RECORD_FILE_NAME = "CUR_RECORD_FILE_NAME_GLOG";
    private final static String CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP = "CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP";
    private final static String CUR_RECORD_FILE_RECORD_COUNT = "CUR_RECORD_FILE_RECORD_COUNT";

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile RecordSaver instance;
    private static final Object lock = new Object();
    private String curRecordFileName;
    /**
     * -1 means the current file has no counted record yet, and curRecordFileCanReport skips its
     * age rule until a real time is stored here.
     */
    private long curRecordFileFirstRecordTimeStamp = -1;
    private int curRecordFileRecordCount = 0;

    private DeviceInfo deviceInfo;
    private AppInfo appInfo;
    private Context context;
    /**
     * Keeps more than one five-minute timer thread from being pending at once. The timer thread
     * clears it after posting its rollover.
     */
    private volatile boolean hasSchedule = false;

    private RecordSaver(Context context) {
        this.context = context;
        deviceInfo = new DeviceInfo(context);
        final SharedPreferences sp = SPUtils.getGAgentSP(context);
        // A stored name means an earlier run left a file in progress, so its name, first-record
        // time and count are restored and new records keep appending to it. Otherwise a fresh UUID
        // name with a zero count is persisted.
        if (sp.contains(CUR_RECORD_FILE_NAME)) {
            this.curRecordFileFirstRecordTimeStamp = sp.getLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
            this.curRecordFileName = sp.getString(CUR_RECORD_FILE_NAME, "");
            this.curRecordFileRecordCount = sp.getInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
        } else {
            SharedPreferences.Editor editor = sp.edit();
            curRecordFileName = genNewFileName();
            editor.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
            editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
            editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
            editor.apply();
        }
    }

    /**
     * Only the context passed on the first call is kept; later calls get the same instance
     * whatever context they pass.
     */
    static RecordSaver getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RecordSaver(context);
                }
            }
        }
        return instance;
    }

    /**
     * Must run before save, saveAppInfo or saveDeviceIdServer, because those dereference appInfo.
     */
    public void setAppInfo(Map<String, ?> props) {
        this.appInfo = new AppInfo(context, props);
    }

    /**
     * With IS_CACHE the record goes into the local record file through addRecord; without it, the
     * content is uploaded to UPLOAD_URL straight away with an empty third argument. The GPOP test
     * branch runs whatever IS_CACHE is: it also appends the content to GPOPGUIDLog.txt and uploads
     * it to GPOP_UPLOAD_URL.
     */
    private void addRecordAsync(final int type, final String content) {
        if (GalmeRaLogConfig.IS_CACHE) {
            ExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    addRecord(type, content);
                }
            });
        } else {
            ExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    UploadManager.getInstance(context).doUpload(GalmeRaLogConfig.UPLOAD_URL, type, "", content);
                }
            });
        }
        if (GalmeRaLogConfig.IS_GPOP_TEST) {
            ExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    FileHelper.writeFileSD(context, "GPOPGUIDLog.txt", content);
                    UploadManager.getInstance(context).doUpload(GalmeRaLogConfig.GPOP_UPLOAD_URL, type, "", content);
                }
            });
        }
    }

    private void addRecord(int type, String content) {
        GalmeRaClientLog.d("GalmeRaLogConfig", "addRecord: " + content);
        int dstIndex = -1;
        // Type 4 (from saveError) maps to index 1 and type 14 to index 2; every other type is
        // handled as an ordinary record with index 666.
        switch (type) {
            case 4:
                dstIndex = 1;
                break;
            case 14:
                dstIndex = 2;
                break;
            default:
                dstIndex = 666;
                break;
        }

        // Each apostrophe becomes the four characters \x27, because the backslashes are doubled
        // once for the Java literal and once for the regex replacement; "it's" is stored as
        // "it\x27s".
        content = content.replaceAll("'", "\\\\x27");

        File file = new File(FileHelper.getRecordDir(context), curRecordFileName);

        boolean isErrorFile = dstIndex == 1;
        boolean isAnrFile = dstIndex == 2;
        boolean isGlogFile = dstIndex == 666;

        FileHelper.saveRecord(content, isGlogFile ? new File(FileHelper.getRecordDir(context), curRecordFileName) : file);

        // Error and ANR records return here, so they never count toward a rollover and never
        // trigger an upload attempt.
        if (isErrorFile) {
            finishErrorRecordFile(null);
            return;
        } else if (isAnrFile) {
            finishAnrRecordFile(null);
            return;
        }
        // Types 2, 3, 5 and 6 (2 comes from saveAppInfo) are written to the file but are not
        // counted and are not followed by an upload attempt.
        if (type != 2
                && type != 3
                && type != 5
                && type != 6) {
            ++curRecordFileRecordCount;
            // The first counted record stamps the file's start time, which starts the five-minute
            // age rule.
            if (curRecordFileRecordCount == 1) {
                curRecordFileFirstRecordTimeStamp = new Date().getTime();
            }
            // For example, if MAX_REPORT_SIZE were 50, the 50th counted record would roll the file
            // over at once. Before that point, the count and start time are committed and the
            // backup timer is armed.
            if (curRecordFileCanReport()) {
                finishCurRecordFileAndCreateNewOne();
            } else {
                saveCurState();
                startThreadToReport();
            }
            // An upload check follows every counted record, whether or not the file rolled over;
            // UploadManager decides whether anything is ready.
            UploadManager uploadManager = UploadManager.getInstance(context);
            uploadManager.uploadRecordsIfNeeded();
            uploadManager.uploadErrorRecordsIfNeeded();
            uploadManager.uploadAnrRecordsIfNeeded();
        }
    }

    /**
     * Sleeps 300,000 ms (five minutes) on a new thread, then posts a forced rollover and the three
     * upload checks to the executor. This way, a file that stops receiving records is still handed
     * over for upload.
     */
    private void startThreadToReport() {
        if (!hasSchedule) {
            // Set before the thread starts, so records counted meanwhile arm no second timer.
            hasSchedule = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(300 * 1000);
                        ExecutorUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("GalmeRaLog", "timer DO UPLOAD!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                finishCurRecordFileAndCreateNewOne();
                                UploadManager uploadManager = UploadManager.getInstance(context);
                                uploadManager.uploadRecordsIfNeeded();
                                uploadManager.uploadErrorRecordsIfNeeded();
                                uploadManager.uploadAnrRecordsIfNeeded();
                            }
                        });
                        // Cleared once the task has been posted, not once it has run, so the next
                        // counted record may arm a new timer.
                        hasSchedule = false;
                    } catch (Exception e) {
                        Log.e("pv exception", e.toString());
                    }
                }
            }.start();
        }

    }

    private String genNewFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Persists only the count and first-record time; the file name is written by the constructor
     * and by the rollover. commit writes synchronously, unlike the apply calls elsewhere.
     */
    private void saveCurState() {
        SharedPreferences.Editor editor = SPUtils.getEditor(context);
        editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, curRecordFileFirstRecordTimeStamp);
        editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, curRecordFileRecordCount);
        editor.commit();
    }

    /**
     * Appends a name to the comma-separated CAN_REPORT_ERROR_FILES list; an empty or null name
     * leaves the list unchanged.
     */
    private void finishErrorRecordFile(String errFileName) {
        if (TextUtils.isEmpty(errFileName)) {
            return;
        }

        final SharedPreferences sp = SPUtils.getGAgentSP(context);
        String canReportErrorFiles = sp.getString("CAN_REPORT_ERROR_FILES", "");
        if (TextUtils.isEmpty(canReportErrorFiles))
            canReportErrorFiles += (errFileName);
        else
            canReportErrorFiles += ("," + errFileName);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CAN_REPORT_ERROR_FILES", canReportErrorFiles);
        editor.apply();
    }

    /**
     * Works like finishErrorRecordFile, but on the CAN_REPORT_ANR_FILES list.
     */
    private void finishAnrRecordFile(String anrFileName) {
        if (TextUtils.isEmpty(anrFileName)) {
            return;
        }

        final SharedPreferences sp = SPUtils.getGAgentSP(context);
        String canReportAnrFiles = sp.getString("CAN_REPORT_ANR_FILES", "");
        if (TextUtils.isEmpty(canReportAnrFiles))
            canReportAnrFiles += (anrFileName);
        else
            canReportAnrFiles += ("," + anrFileName);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CAN_REPORT_ANR_FILES", canReportAnrFiles);
        editor.apply();
    }

    /**
     * Appends the current file name to CAN_REPORT_FILES: "a" plus current "b" gives "a,b", and an
     * empty list gives "b". It then resets the count and start time, switches to a new UUID name
     * and persists all three.
     */
    private void finishCurRecordFileAndCreateNewOne() {
        final SharedPreferences sp = SPUtils.getGAgentSP(context);
        String canReportFiles = sp.getString("CAN_REPORT_FILES", "");
        if (TextUtils.isEmpty(canReportFiles))
            canReportFiles += (curRecordFileName);
        else
            canReportFiles += ("," + curRecordFileName);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CAN_REPORT_FILES", canReportFiles);
        curRecordFileRecordCount = 0;
        curRecordFileFirstRecordTimeStamp = -1;
        curRecordFileName = genNewFileName();
        editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
        editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
        editor.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
        editor.apply();
    }

    /**
     * True when the count has reached MAX_REPORT_SIZE, or when a first record exists and is at
     * least 300,000 ms old. For example, a file started 301 s ago with 3 records qualifies.
     */
    private boolean curRecordFileCanReport() {
        return curRecordFileRecordCount >= GalmeRaLogConfig.MAX_REPORT_SIZE || (curRecordFileFirstRecordTimeStamp > 0 && (new Date().getTime() - curRecordFileFirstRecordTimeStamp) >= 300 * 1000);
    }

    /**
     * Converts the throwable to text with ToString.of and stores it as a type 4 record.
     */
    void saveError(Throwable ex, long timeMil) {
        saveError(ToString.of(ex), timeMil);
    }

    /**
     * The crash text and its MD5 go into the system list, with empty device and extra lists. Type
     * 4 makes addRecord skip the record count.
     */
    void saveError(String exInfo, long timeMil) {
        final int type = 4;
        final String actionType = "Error";
        List<Kv> sysKvList = createSystemKv(type, actionType, timeMil);
        sysKvList.add(new Kv("crashinfo", exInfo));
        sysKvList.add(new Kv("crashmd5", MD5.digest(exInfo)));
        final String content = ToString.of(sysKvList, new ArrayList<Kv>(0), new ArrayList<Kv>(0));
        addRecordAsync(type, content);
    }

    void saveDeviceIdServer(String deviceId) {
        appInfo.setDeviceIdServer(deviceId);
    }

    /**
     * Stores the OAID both in the global config field and in deviceInfo, so device lists built
     * later carry it.
     */
    void saveOaid(String oaidStr) {
        GalmeRaLogConfig.OAID_STR = oaidStr;
        deviceInfo.setOaidKey(oaidStr);
    }

    /**
     * The identifiers are set on appInfo before its list is built. The record is type 2, which
     * addRecord writes but does not count.
     */
    void saveAppInfo(long timeStamp, String idfa, String phoneMd5, String deviceIdMd5) {
        final int type = 2;
        final String actionType = "AppInfo";
        List<Kv> sysKvList = createSystemKv(type, actionType, timeStamp);
        appInfo.setPhoneMd5(idfa, phoneMd5, deviceIdMd5);
        final String content = ToString.of(sysKvList, deviceInfo.toKvList(), appInfo.toKvList());
        addRecordAsync(type, content);
    }

    /**
     * The shorter overloads fill in a duration of -1, null custom data and hasPhoneId true.
     */
    void save(int type, String eventName, long timeInMil, String actionType) {
        this.save(type, eventName, timeInMil, actionType, -1, null);
    }

    void save(int type, String eventName, long timeInMil, String actionType, long duration) {
        this.save(type, eventName, timeInMil, actionType, duration, null);
    }

    void save(int type, String eventName, long timeInMil, String actionType, Map<String, Object> customData) {
        this.save(type, eventName, timeInMil, actionType, -1, customData);
    }

    void save(int type, String eventName, long timeInMil, String actionType, Map<String, Object> customData, boolean hasPhoneId) {
        this.save(type, eventName, timeInMil, actionType, -1, customData, hasPhoneId);
    }

    void save(int type, String eventName, long timeInMil, String actionType, long duration, Map<String, Object> customData) {
        this.save(type, eventName, timeInMil, actionType, duration, customData, true);
    }
    /**
     * hasPhoneId is passed on to deviceInfo.toKvList. Null custom values are stored as "" and
     * eventName goes first in the extra list. The time entries come from timeInMil; custom
     * entries of the same name replace them.
     */
    void save(int type, String eventName, long timeInMil, String actionType, long duration, Map<String, Object> customData, boolean hasPhoneId) {
        Log.d("RecordSaver", "eventName: " + eventName + ", canGetDeviceIdInfo: " + hasPhoneId);
        List<Kv> sysKvList = createDeviceInfoKv(type, actionType, timeInMil, eventName, duration);
        sysKvList.addAll(appInfo.toKvList());
        List<Kv> deviceKvList = this.deviceInfo.toKvList(hasPhoneId);
        List<Kv> extraKvList = new ArrayList<>();
        extraKvList.add(new Kv("event_name", eventName));

        if (customData != null) {
            for (Map.Entry<String, Object> entry : customData.entrySet()) {
                extraKvList.add(new Kv(entry.getKey(), entry.getValue() == null ? "" : entry.getValue()));
            }
        }

        final String content = ToString.of(sysKvList, deviceKvList, extraKvList);
        addRecordAsync(type, content);
    }

    /**
     * Builds the system entries with no event name and a duration of -1; used by saveError and
     * saveAppInfo.
     */
    private List<Kv> createSystemKv(int type, String actionType, long timeInMil) {
        return createDeviceInfoKv(type, actionType, timeInMil, null, -1);
    }

    /**
     * Builds the type, action type, duration, timestamp, local event time, OS name and version,
     * country and timezone entries.
     */
    private List<Kv> createDeviceInfoKv(int type, String actionType, long timeInMil, String eventName, long duration) {

        List<Kv> sysKvList = new ArrayList<>();

        sysKvList.add(new Kv("type", type));
        sysKvList.add(new Kv("action_type", actionType));
        sysKvList.add(new Kv("duration", duration));
        sysKvList.add(new Kv("timestamp", TimeHelper.getISO8601Timestamp(timeInMil)));
        sysKvList.add(new Kv("event_time", TimeHelper.longToTimeString(timeInMil)));
        sysKvList.add(new Kv("os_name", "Android"));
        sysKvList.add(new Kv("os_version", Build.VERSION.RELEASE));
        // Takes the first element of the country-and-language pair as the country.
        sysKvList.add(new Kv("os_country", MiscInfo.getCountryAndLanguage(context)[0]));
        sysKvList.add(new Kv("os_timezone", MiscInfo.getTimeZone(context)));

        return sysKvList;
    }
}
