/*
 * Stores each crash as its own UTF-8 file in a directory resolved through FileUtil, and keeps a
 * static in-memory list of those files. init resolves the directory once and seeds the list from
 * the existing ".log" files. It must run before addCrashLog, because write2File builds each path
 * from dir. addCrashLog builds a report from the time, device and build info from SmartConstans,
 * and the stack traces, writes it to a new file and appends that file to the list. getLogList
 * hands the same list to callers.
 */
package com.selsarix.miitee.util.trace;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.selsarix.miitee.MyApplication;
import com.selsarix.miitee.R;
import com.selsarix.miitee.advance.dump.FileUtil;
import com.selsarix.miitee.util.AndroidUtil;
import com.selsarix.miitee.util.logger.SmartConstans;
import com.selsarix.miitee.util.permission.PermissionsUtil;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 逻辑：管理崩溃日志目录。每个文件以时间命名 crash_yyyyMMdd-HHmmss.log
 * 有新日志时，如果文件个数大于20，会打印最旧文件的路径
 */
public class CrashLogManager {

    private static final String TAG = "SmartCrash";
    private static final int LIMIT_CRASH_COUNT = 20;    //容纳最大的崩溃日志个数

    public static String DIRECTORY_NAME = "crash";
    private static List<File> crashLogFiles = new ArrayList<>();
    private static String dir;

    /**
     * Each step runs only once: dir is resolved while it is null, and the list is seeded only
     * while it is empty. A missing or empty directory gives null or an empty array, and nothing is
     * added. File.listFiles guarantees no order, so the seeded order is unspecified.
     */
    public static void init(Context context) {
        if (dir == null) {
            dir = crashLogDir(context);
        }
        if (crashLogFiles.isEmpty()) {
            File file = new File(dir);
            File[] list = file.listFiles();
            if (list != null && list.length > 0) {
                Log.d(TAG, "find crash log size=" + list.length);
                for (File f : list) {
                    if (f.getName().endsWith(suffix)) {
                        crashLogFiles.add(f);
                    }
                }
            }
        }

    }

    /**
     * Names only go down to the second, so two crashes in the same second share one name. The
     * second crash overwrites the first file, and the list then holds that File twice.
     */
    public static void addCrashLog(Throwable e) {
        String fileName = prefix + "_" + sdf.format(new Date()) +
                suffix;
        String content = createCrashLogContent(e);
        write2File(fileName, content);
    }

    private static final String prefix = "crash";
    private static final String suffix = ".log";
    private static final String sep = "-";
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
    private static final Object lock = new Object();
    private static final SimpleDateFormat contentSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private static void write2File(String fileName, String content) {  /*存本地*/
        Log.d(TAG, "save crash log, fileName=" + fileName);
        File file = new File(dir, fileName);
        OutputStreamWriter outputWriter = null;
        BufferedWriter bufWriter = null;
        try {
            // The stream opens with append set to false, so an existing file is truncated and ends
            // up holding only this report followed by CRLF.
            if (!file.exists()) {
                file.createNewFile();
            }
            outputWriter = new OutputStreamWriter(new FileOutputStream(file, false),
                    StandardCharsets.UTF_8.name());

            bufWriter = new BufferedWriter(outputWriter);
            bufWriter.append(content);
            bufWriter.append("\r\n");
            bufWriter.flush();

            // The file is listed only after a successful flush. On an exception the error is
            // logged and the file is not added.
            crashLogFiles.add(file);

        } catch (Exception e) {
            AndroidUtil.printException(TAG, "save crash log error", e);
            e.printStackTrace();
        } finally {
            // The buffered writer is closed first because it wraps outputWriter. Close errors are
            // swallowed by close().
            close(bufWriter);
            close(outputWriter);
        }
        // When more than 20 entries are listed, this logs the path of index 0. That is the first
        // file found by init, or the first one added in this process.
        if (crashLogFiles.size()>LIMIT_CRASH_COUNT){
            Log.d(TAG, "delete old crash log : " + crashLogFiles.get(0).getAbsolutePath());
        }
    }

    private static void close(Closeable close) {
        if (close != null) {
            try {
                close.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The permission result only goes to the log. The path comes from FileUtil.getFilePath with
     * the "crash" directory name.
     */
    public static String crashLogDir(Context context) {
        boolean hasPermission = PermissionsUtil.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.d(TAG, "has write external storage permission=" + hasPermission);
        String logPath = FileUtil.getFilePath(context, DIRECTORY_NAME);
        return logPath;
    }

    /**
     * Returns the live static list rather than a copy, so callers see later additions.
     */
    public static List<File> getLogList() {
        return crashLogFiles;
    }

    /**
     * The header labels are read from string resources through MyApplication.getContext(), so that
     * context must be available when a crash is written.
     */
    private static String createCrashLogContent(Throwable e) {
        StringBuilder sb = new StringBuilder();
        sb.append(MyApplication.getContext().getString(R.string.miitee_clock_time))
                .append(contentSdf.format(Calendar.getInstance().getTime()))
                .append("\r\n")
                .append(MyApplication.getContext().getString(R.string.miitee_device_info))
                .append(SmartConstans.getPhoneInfo().brand)
                .append("-")
                .append(SmartConstans.getPhoneInfo().manufacturer)
                .append("-")
                .append(SmartConstans.getPhoneInfo().model)
                .append("-")
                .append("Android")
                .append(SmartConstans.getPhoneInfo().androidVersion)
                .append("\r\n")
                .append(MyApplication.getContext().getString(R.string.miitee_version_info))
                .append(SmartConstans.getBuildInfo().versionCode)
                .append("-")
                .append(SmartConstans.getBuildInfo().displayVerName)
                .append("-")
                .append(SmartConstans.getBuildInfo().buildChannel)
                .append("-")
                .append("debug:")
                .append(SmartConstans.getBuildInfo().debug)
                .append("\r\n");

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Throwable.printStackTrace already prints the "Caused by" chain. The loop below then
        // appends each cause's full trace again, in order from the direct cause downward.
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        sb.append(MyApplication.getContext().getString(R.string.miitee_stack_info))
                .append(writer.toString());
        try {
            writer.close();
            printWriter.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sb.toString();
    }

    private void checkLogSize() {
    }
}
