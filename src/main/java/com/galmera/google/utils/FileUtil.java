/*
 * Static file helpers that share no state and can be called in any order. They cover removing a
 * file along with a folder it leaves empty, renaming, reading a whole file into a String, and
 * checking existence. Text can be written either synchronously to the app's internal files
 * directory or, appended on a background executor, to a GGHome folder under the first external
 * files directory. Apart from readFileAsString, which lets IOException through, failures are not
 * reported to the caller: the boolean results of delete and rename are dropped, and write errors
 * only print a stack trace.
 */
package com.galmera.google.utils;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tellanix.ghomelog.util.ExecutorUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public static void deleteFile(File f) {
        if (!f.exists()) {
            return;
        }
        f.delete();
        // Once the file is gone, its parent directory is removed too if it is now empty, so
        // deleting the last file in a folder also drops the folder.
        File dir = f.getParentFile();
        if (isDirectoryEmpty(dir)) {
            dir.delete();
        }
    }

    public static void renameFile(File oldF, File newF) {
        if (oldF == null) {
            return;
        }
        // Renaming onto the same path is skipped, and renameTo's boolean result is ignored, so a
        // failed rename goes unnoticed.
        if (oldF.equals(newF)) {
            return;
        }
        oldF.renameTo(newF);
    }

    public static boolean isDirectoryEmpty(File dir) {
        // True only for an existing directory whose listing succeeds with zero entries; list()
        // gives null for a plain file or an I/O error, so those count as not empty.
        return dir.exists() && dir.list() != null && dir.list().length == 0;
    }

    public static String readFileAsString(String filePath, String encoding)
            throws IOException {
        InputStream in = new FileInputStream(filePath);
        try {
            int l = in.available();
            // available() is only an estimate, so the buffer starts at the larger of it and 4096
            // and grows as needed.
            byte[] b = new byte[l < 4096 ? 4096 : l];
            int len = 0;
            int read;
            while (true) {
                // Whenever fewer than 4096 free bytes remain, the buffer doubles with the read
                // bytes copied over, e.g. a full 4096-byte buffer becomes 8192 with len 4096, so
                // each read has at least 4096 bytes of room.
                if ((b.length - len) < 4096) {
                    byte[] buf = new byte[b.length << 1];
                    System.arraycopy(b, 0, buf, 0, len);
                    b = buf;
                }
                read = in.read(b, len, b.length - len);
                if (read > 0) {
                    len += read;
                } else {
                    break;
                }
            }
            // Only the first len bytes are decoded; a null encoding uses the platform default
            // charset.
            return encoding != null ? new String(b, 0, len, encoding) : new String(b, 0, len);
        } finally {
            in.close();
        }
    }

    public static boolean isFileExist(String fileName) {
        Log.i("FileUtil", "isFileExist, fileName: " + fileName);
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    public static void writeFile(Context context, String fileName, String content) {
        Log.i("FileUtil", "writeFile, fileName: " + fileName + ", content: " + content);
        // fileName is relative to the app's internal files directory and may include subfolders,
        // which mkdirs creates before the file.
        String fileAbsolutePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
        File file = new File(fileAbsolutePath);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Opening the stream without append truncates any old content, so the file ends up
            // holding exactly content's bytes in the platform default charset.
            try (FileOutputStream out = new FileOutputStream(fileAbsolutePath)) {
                out.write(content.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeFileSD(Context context, String fileName, final String logContent) {
        // Index 0 of getExternalFilesDirs is the primary external storage; the GGHome folder is
        // created on the calling thread before the write is queued.
        String fileAbsolutePath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath() + File.separator + "GGHome";
        File fileDir = new File(fileAbsolutePath);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        final File file = new File(fileAbsolutePath, fileName);
        // The append runs through ExecutorUtil, so the caller returns before the text reaches the
        // file.
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new FileWriter(file, true));//true表示追加
                    // Each call adds logContent plus a line separator, building a file with one
                    // entry per line.
                    bw.write(logContent);
                    bw.newLine();
                    bw.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bw != null) {
                        try {
                            // Errors on close are swallowed; the data was already flushed above.
                            bw.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }
}
