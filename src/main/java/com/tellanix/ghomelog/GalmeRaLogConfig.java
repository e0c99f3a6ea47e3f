package com.tellanix.ghomelog;

public class GalmeRaLogConfig {
    /**
     * true: records are buffered in record files and sent in batches; false: each record is
     * posted at once (GHome sets false).
     */
    public static boolean IS_CACHE = true;
    /**
     * Test mode: every record is also appended to GPOPGUIDLog.txt and posted to GPOP_UPLOAD_URL.
     */
    public static boolean IS_GPOP_TEST = false;
    /**
     * Set by GalmeRaLog.init; the defaults are placeholder hosts.
     */
    public static String UPLOAD_URL = "https://report.sdk.example/report/ge/app";
    public static String GPOP_UPLOAD_URL = "https://gpop.sdk.example/report/ge/app";
    public static String UPLOAD_ERROR_URL_PREFIX = "https://report.sdk.example/report/ge/error";
    public static String UPLOAD_URL_ANR = "https://report.sdk.example/report/ge/anr";
    /**
     * Number of counted records after which the current record file is closed and sent.
     */
    public static int MAX_REPORT_SIZE = 20;
    public static String OAID_STR = "";
}
