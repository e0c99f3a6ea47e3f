/*
 * Sends locally stored log records to HTTP endpoints as JSON POST bodies and deletes the stored
 * files once a server answers 200. The three entry points pick a type code (1, 2 or 666), upload
 * lists that type's files through FileHelper, and doUpload reads each file, stamps every record
 * with the send time and posts it to the URL chosen by the same code. The second doUpload posts
 * one record supplied by the caller and, on a non-200 answer or an IOException, hands it to a
 * Timer that posts it again every ten seconds. One shared instance holds the Context and the
 * isUploading flag that all these paths read and reset.
 */
package com.tellanix.ghomelog;

import android.content.Context;
import android.util.Log;

import com.tellanix.ghomelog.util.GalmeRaClientLog;
import com.tellanix.ghomelog.util.NetworkChecker;
import com.tellanix.ghomelog.util.TimeHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadManager {
    /**
     * Read timeout in milliseconds: the server has one second to start answering after the body is
     * sent, while connecting may take ten.
     */
    private static final int UPLOAD_READ_TIMEOUT = 1000;
    private static final int UPLOAD_CONNECT_TIMEOUT = 10000;
    /**
     * Set by upload before its file loop and set back to false in the finally block of every post,
     * including retries on the Timer thread.
     */
    private boolean isUploading = false;
    private Context context;

    private static final Object lock = new Object();

    private static volatile UploadManager instance = null;

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * null check inside the lock stops two threads that both saw null from building two instances.
     * Only the Context of the first call is kept; later arguments are ignored.
     */
    static UploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    private UploadManager(Context context) {
        this.context = context;
    }

    void uploadErrorRecordsIfNeeded() {
        upload(1);
    }

    void uploadRecordsIfNeeded() {
        upload(666);
    }

    void uploadAnrRecordsIfNeeded() {
        upload(2);
    }

    /**
     * Does nothing when a batch is marked running or NetworkChecker reports offline; otherwise
     * posts each listed file in turn on the calling thread, one connection per file.
     */
    private void upload(int type) {
        if (isUploading || NetworkChecker.isOffline(context)) {
            Log.e("GalmeRaLog", "UploadManager->upload isUploading|offline return");
            return;
        }
        List<String> list = FileHelper.getCanUploadExistsFile(context, type);
        // An empty list returns before the flag is set, so nothing is left marked as uploading.
        if (list.size() == 0) {
            return;
        }
        isUploading = true;
        for (String filename : list) {
            doUpload(type, filename);
        }
    }

    private void doUpload(int fileType, String filename) {
        HttpURLConnection connection = null;
        OutputStream os = null;
        String reportContent;
        try {
            URL url;
            // Codes 1 and 2 have their own endpoints; 666 and any other code use UPLOAD_URL.
            switch (fileType) {
                case 666:
                    url = new URL(GalmeRaLogConfig.UPLOAD_URL);
                    break;

                case 1:
                    url = new URL(GalmeRaLogConfig.UPLOAD_ERROR_URL_PREFIX);
                    break;

                case 2:
                    url = new URL(GalmeRaLogConfig.UPLOAD_URL_ANR);
                    break;

                default:
                    url = new URL(GalmeRaLogConfig.UPLOAD_URL);
                    break;
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UPLOAD_CONNECT_TIMEOUT);
            connection.setReadTimeout(UPLOAD_READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            // The file is read after the connection is configured but before getOutputStream
            // connects, so a read failure means no request is sent.
            reportContent = getReportContent(fileType, filename);
            reportContent = writeLocalTime(reportContent);

            GalmeRaClientLog.d("GalmeRaLogConfig", "reportContent: " + reportContent);

            os = connection.getOutputStream();
            // Closing the writer also closes os, so the later os.close() finds it already closed.
            OutputStreamWriter writer = new OutputStreamWriter(os);
            writer.write(reportContent);
            writer.flush();
            writer.close();

            // getResponseCode waits for the server's status line; only exactly 200 counts as
            // success, so other 2xx codes leave the file in place for a later upload.
            int responseCode = connection.getResponseCode();
            GalmeRaClientLog.d("GalmeRaLog", "upload returned:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                GalmeRaClientLog.d("GalmeRaLog", "upload success");
                // Removal happens only after a 200, so a failed or timed-out post keeps the file
                // for the next call to upload.
                FileHelper.removeRecordFilesAndClearSp(context, fileType, filename);
            } else {
                GalmeRaClientLog.w("GalmeRaLog", "upload fail code :" + connection.getResponseCode() + "response message: " + connection.getResponseMessage());
            }
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            // An IOException from building the URL, connecting, reading the file or reading the
            // response is only printed; the file stays and the loop moves to the next one.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs once per file, so the flag is false again as soon as the first file of a batch
            // finishes.
            isUploading = false;
        }
    }
    /**
     * Posts a single record already in memory: the content is wrapped as a one-element array,
     * stamped and posted to reportUrl; fileType and filename only name the stored files to remove
     * after success.
     */
    void doUpload(String reportUrl,int fileType, String filename,String reportContent) {
        HttpURLConnection connection = null;
        OutputStream os = null;
        try {
            URL url=new URL(reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UPLOAD_CONNECT_TIMEOUT);
            connection.setReadTimeout(UPLOAD_READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            os = connection.getOutputStream();
             BufferedOutputStream bos = new BufferedOutputStream(os);
            // Example: reportContent {"msg":"x"} becomes [{"msg":"x"}], which writeLocalTime then
            // turns into [{"msg":"x","local_timestamp":"..."}].
            String uploadRecord = "["+reportContent+"]";
            uploadRecord = writeLocalTime(uploadRecord);
            GalmeRaClientLog.d("GalmeRaLogConfig", "uploadRecord: " + uploadRecord);
            bos.write(uploadRecord.getBytes());
            bos.flush();
            bos.close();

            int responseCode = connection.getResponseCode();
            GalmeRaClientLog.d("GalmeRaLog", "url: "+url+", upload returned:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                GalmeRaClientLog.d("GalmeRaLog", "upload success 200");
                FileHelper.removeRecordFilesAndClearSp(context, fileType, filename);
            } else {
                GalmeRaClientLog.d("GalmeRaLog", "upload fail:" + responseCode);
                // Starts a background Timer and returns at once; the retries keep running after
                // this method ends.
                doUploadRetry(reportUrl, fileType, filename, reportContent);
            }
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("GalmeRaLog",e.getMessage()==null?"exception message null":e.getMessage());
            // Connection failures and timeouts get the same retry schedule as non-200 answers.
            doUploadRetry(reportUrl, fileType, filename, reportContent);

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            isUploading = false;
        }
    }
    /**
     * Returns true only when the server answers exactly 200; any IOException or other code gives
     * false. Unlike doUpload, the body is not passed through writeLocalTime, so retried records
     * carry no local_timestamp.
     */
    private boolean  doUploadForRetry(String reportUrl,String reportContent) {
        HttpURLConnection connection = null;
        OutputStream os = null;
        boolean retryUploadSucess=true;
        try {
            URL url=new URL(reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UPLOAD_CONNECT_TIMEOUT);
            connection.setReadTimeout(UPLOAD_READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            os = connection.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            reportContent = "["+reportContent+"]";
            GalmeRaClientLog.d("GalmeRaLogConfig", "uploadRecord: " + reportContent);
            bos.write(reportContent.getBytes());
            bos.flush();
            bos.close();

            int responseCode = connection.getResponseCode();
            GalmeRaClientLog.d("GalmeRaLog", "upload returned:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                GalmeRaClientLog.d("GalmeRaLog", "upload success 200");
            } else {
                GalmeRaClientLog.w("GalmeRaLog", "upload fail:" + responseCode);
                retryUploadSucess=false;
            }
            if (os != null) {
                // a failure while closing keeps the result of the response code
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            retryUploadSucess=false;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            isUploading = false;
        }
        return retryUploadSucess;
    }
    private void doUploadRetry(String reportUrl,int fileType, String filename,String reportContent){
        final Timer timer=new Timer();
        // A one-element array because the anonymous TimerTask can only capture effectively final
        // locals but must keep a count across runs.
        final  int[] attemptCount = {0};
        final int MAX_ATTEMPTS=6;
        // Runs on the Timer's own thread, first at once and then every 10 s. There are at most six
        // attempts (at 0 to 50 s), and the seventh tick cancels the timer. A successful retry
        // removes the record files, as a first attempt answered with 200 does.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(attemptCount[0]<MAX_ATTEMPTS){
                    Log.e("GalmeRaLog","doUploadRetry start111: "+attemptCount[0]);
                    boolean sucess=doUploadForRetry(reportUrl,reportContent);
                    if(sucess){
                        Log.e("GalmeRaLog","doUploadRetry start222");
                        FileHelper.removeRecordFilesAndClearSp(context, fileType, filename);
                        timer.cancel();
                        return;
                    }

                } else {
                    timer.cancel();
                    return;
                }
                // Reached only after a failed attempt; success and the cap both return before it.
                attemptCount[0]++;
            }
        },0,10*1000);
    }
    /**
     * Maps the type codes to their storage directories from FileHelper; each of the three codes
     * that upload passes has a directory.
     */
    private String getReportContent(int fileType,String filename)throws IOException {
        File file;
        switch (fileType) {
            case 666:
                file = new File(FileHelper.getRecordDir(context), filename);
                break;
            case 1:
                file = new File(FileHelper.getErrorRecordDir(context), filename);
                break;
            case 2:
                file = new File(FileHelper.getAnrRecordDir(context), filename);
                break;
            default:
                file = null;
        }
        // Example: a file with lines ,{"a":1} and ,{"b":2} gives [{"a":1},{"b":2}]: only the first
        // line loses its leading character, and the second keeps its comma as the separator.
        return readWithoutFirstLineFirstChar(file);
    }
    // Joins the file's lines, dropping the first character of the first line, and wraps them in a JSON array
    private String readWithoutFirstLineFirstChar(File file) throws IOException {
        FileInputStream is = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder sb = new StringBuilder();
        boolean skipLine = true;
        // readLine strips line endings, so the lines are joined with nothing between them.
        while((line=br.readLine())!=null) {
            if (skipLine) {
                line = line.substring(1);
                skipLine = false;
            }
            sb.append(line);
        }
        GalmeRaClientLog.d("GalmeRaLogConfig","-------------------------111");
        GalmeRaClientLog.d("GalmeRaLogConfig",sb.toString());
        GalmeRaClientLog.d("GalmeRaLogConfig","-------------------------222");
        br.close();
        is.close();
        return "[" + sb.toString()+"]";
    }
    /**
     * Copies the file's lines into the writer with line endings removed; the writer is left open
     * for the caller.
     */
    private void write(OutputStreamWriter os, File file) throws IOException {

        FileInputStream fileInputStream = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream));
        String line;
        while((line=br.readLine())!=null){
            os.write(line);
        }
        br.close();
        fileInputStream.close();
    }

    /**
     * Parses the text as a JSON array and rebuilds each element as an object with local_timestamp
     * set to the current time in ISO 8601 form via TimeHelper. Each element gets a fresh Date, so
     * timestamps in one batch can differ by milliseconds.
     */
    private String writeLocalTime(String reportContent) {
        JSONArray result = new JSONArray();
        try {
            JSONArray jsonArray = new JSONArray(reportContent);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Going through toString copies each element; an element that is not an object
                // throws and ends in the catch below.
                JSONObject item = new JSONObject(jsonArray.get(i).toString());
                item.put("local_timestamp", TimeHelper.getISO8601Timestamp(new Date().getTime()));
                result.put(item);
            }

        } catch (Exception e) {
            // One malformed element leaves the whole batch as it was read, without the upload
            // time, so no record is lost.
            return reportContent;
        }
        return result.toString();
    }


}
