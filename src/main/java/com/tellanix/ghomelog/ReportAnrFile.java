/*
 * Reads the system ANR trace file through a shell cat and extracts the first trace block belonging
 * to the given package. The block's header line is remembered in the "anr" preferences, so the
 * same block is not returned twice. getAnrContent runs the command and passes its output to
 * FilterFileContent, which returns the block or an empty string.
 */
package com.tellanix.ghomelog;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ReportAnrFile {
    private Context context;
    private String packageName;
    /**
     * Static, so on an IOException getAnrContent returns whatever a previous call, on any
     * instance, produced.
     */
    private static String anrContent = "";

    public ReportAnrFile(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public String getAnrContent() {
        try {
            Process process = Runtime.getRuntime().exec("cat /data/anr/traces.txt");
            try {
                anrContent = FilterFileContent(new InputStreamReader(process.getInputStream()));
            } finally {
                // ends the command and closes its streams, also when reading stopped early
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return anrContent;
    }

    // Collects this package's trace block, preceded by the line before it (its time header),
    // and skips it if that header was already reported.
    private String FilterFileContent(InputStreamReader inputstreamreader) {
        String anrTempContent = "";
        SharedPreferences prefs = null;
        try {
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            String time = "";
            List<String> anrList = new ArrayList<>();
            boolean write = false;
            while (true) {
                String line = bufferedreader.readLine();
                if (line == null) {
                    break;
                }
                String cmdLine = "Cmd line: " + packageName;
                // The header is the line just before the match, held in time. If it equals the
                // stored header the search stops, so only the first block for the package is ever
                // considered.
                if (cmdLine.equals(line)) {
                    String reportedTime = context.getSharedPreferences("anr",
                            Context.MODE_PRIVATE).getString("time", "");
                    if (time.equals(reportedTime)) {
                        break;
                    } else {
                        anrList.add(time);
                        prefs = context.getSharedPreferences("anr",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("time", time);
                        // The header is committed as soon as the match is seen, before the rest of
                        // the block is read.
                        editor.commit();
                        write = true;
                    }
                }
                if (write) {
                    anrList.add(line);
                    // The block ends at the "----- end" line, which is itself included.
                    if (line.startsWith("----- end")) {
                        break;
                    }
                }
                time = line;
            }
            bufferedreader.close();

            // Each kept line is prefixed with \r\n. For example, header H, "Cmd line: pkg" and
            // "----- end 1 -----" give "\r\nH\r\nCmd line: pkg\r\n----- end 1 -----".
            if(anrList.size() > 0) {
                for (int i = 0; i < anrList.size(); i++) {
                    anrTempContent += "\r\n" + anrList.get(i);
                }
            }
        } catch (Exception exception) {
            System.out.println("操作出错");
            exception.printStackTrace();
        }
        return anrTempContent;
    }
}
