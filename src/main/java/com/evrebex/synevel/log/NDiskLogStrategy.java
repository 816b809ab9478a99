/*
 * Writes log text to dated files in one folder, away from the caller's thread: log() turns each
 * call into a Handler message, and WriteHandler, running on its own looper, appends that text to
 * the current file. WriteHandler picks the file when it is built and again whenever the file
 * reaches maxFileSize. Each time it prunes the folder, then keeps today's newest index or moves to
 * the next free one. The fields logFile and firstWrite carry state between messages, so each newly
 * chosen file begins with a banner line.
 */
package com.evrebex.synevel.log;

import android.app.ActivityThread;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the LogStrategy log call by posting each message to the given handler, so the file I/O runs
 * on that handler's looper thread rather than on the caller's.
 */
public class NDiskLogStrategy implements LogStrategy {

    private static final String DETAIL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Pruning starts only above this count, so six files trigger it, and one file is removed per
     * call, so eight files drop to seven.
     */
    private static final int LOG_FILE_MAX_AMOUNT = 5;

    private static final String LOG_FILE_NAME_SUFFIX = ".log";

    private static final SimpleDateFormat HEADER_DATE_FORMAT = new SimpleDateFormat(DETAIL_DATE_FORMAT);

    private final Handler handler;

    public NDiskLogStrategy(@NonNull Handler handler) {
        this.handler = handler;
    }

    /**
     * Takes the last dot-separated part of the current package name, e.g. "com.example.app" gives
     * "app", or "Unknown" when no package name is available; the result is the middle part of each
     * log file name.
     */
    private static String getApplicationName() {
        String applicationId = ActivityThread.currentPackageName();
        String applicationName = "Unknown";
        if (!TextUtils.isEmpty(applicationId)) {
            String[] strings = applicationId.split("\\.");
            if (strings != null && strings.length != 0) {
                applicationName = strings[strings.length - 1];
            }
        }
        return applicationName;
    }

    private static File[] getLogFiles(File file) {
        if (!file.exists()) {
            return null;
        }

        return file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches ".log" anywhere in the name, so "a.log.bak" is listed too.
                if (name.contains(LOG_FILE_NAME_SUFFIX)) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        // The priority travels as Message.what and the text as Message.obj, and the tag is not
        // passed on; WriteHandler reads obj back as a String.
        handler.sendMessage(handler.obtainMessage(priority, message));
    }

    /**
     * Its handleMessage runs on the looper given to the constructor, so all file writes for one
     * handler happen in turn on that thread.
     */
    public static class WriteHandler extends Handler {

        private final String folder;
        private final int maxFileSize;

        private File logFile;
        public boolean firstWrite;
        public FileWriter fileWriter;

        public WriteHandler(@NonNull Looper looper, @NonNull String folder, int maxFileSize) {
            super(looper);
            this.folder = folder;
            this.maxFileSize = maxFileSize;
            this.logFile = getLogFile(folder);
            this.firstWrite = true;
        }

        /**
         * Names follow "<date>_<app>_<index>.log". Returns today's highest existing index unless
         * that file is already full, in which case it returns the next free index.
         */
        private File getLogFile(String folder) {
            File folderFile = new File(folder);
            File file;
            // 目录不存在，创建日志目录
            if (!folderFile.exists() && !folderFile.mkdirs()) {
                // 创建目录失败时返回外部存储根目录
                return new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }

            File[] logFiles = getLogFiles(folderFile);
            // With more than five files, the oldest is deleted and the remaining files sharing its
            // date and app prefix are renumbered from zero in age order.
            if (logFiles != null && logFiles.length > LOG_FILE_MAX_AMOUNT) { // 日志文件数量超过上限
                Arrays.sort(logFiles, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(a.lastModified(), b.lastModified());
                    }
                });
                // Sorted oldest first by modification time, so index 0 is the file to delete.
                String deletedName = logFiles[0].getName();
                // Keeps the name up to and including the last underscore, e.g. "d_app_3.log" gives
                // "d_app_"; with no underscore lastIndexOf returns -1 and the prefix is empty.
                String prefix = deletedName.substring(0, deletedName.lastIndexOf('_') + 1);
                int next = 0;
                logFiles[0].delete(); // 删除第一个日志文件，其余文件序号前移
                for (int i = 1; i < logFiles.length; i++) {
                    file = logFiles[i];
                    String fileName = file.getName();
                    // Files of other days or apps keep their names, and an empty prefix renames
                    // nothing.
                    if (prefix.isEmpty() || !fileName.startsWith(prefix) || !fileName.endsWith(LOG_FILE_NAME_SUFFIX)) {
                        continue;
                    }
                    // The index after the prefix is replaced with the next free number, e.g. the
                    // oldest remaining "d_app_1.log" becomes "d_app_0.log".
                    fileName = prefix + (next++) + LOG_FILE_NAME_SUFFIX;
                    File parent = file.getParentFile();
                    if (parent != null) {
                        file.renameTo(new File(parent.getAbsoluteFile().toString() + File.separator + fileName));
                    }
                }
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date now = new Date();

            int index = 0;
            File cur = null;
            File last = new File(folderFile, String.format("%s_%s_%s" + LOG_FILE_NAME_SUFFIX,
                    dateFormat.format(now), NDiskLogStrategy.getApplicationName(), index));
            // Walks indexes upward until a name is free: with d_app_0 and d_app_1 present, cur
            // ends as d_app_1 and last as d_app_2, and with none present cur stays null.
            while (last.exists()) {
                cur = last;

                ++index;
                last = new File(folderFile, String.format("%s_%s_%s" + LOG_FILE_NAME_SUFFIX,
                        dateFormat.format(now), NDiskLogStrategy.getApplicationName(), index));
            }

            if (cur != null) {
                // E.g. with maxFileSize 1000, a cur of 1200 bytes gives last, a new file, while
                // 800 bytes keeps appending to cur.
                if (cur.length() >= maxFileSize) {
                    file = last;
                } else {
                    file = cur;
                }
            } else {
                file = last;
            }

            return file;
        }

        private void writeLog(FileWriter fileWriter, String content) throws IOException {
            fileWriter.append(content);
        }

        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;

            try {
                // Size is checked before each write, so a file can pass maxFileSize by up to one
                // message.
                if (logFile != null && logFile.length() >= maxFileSize) {
                    logFile = getLogFile(folder);
                    firstWrite = true;
                }

                // A new appending writer is opened for each message and closed after it, so no
                // file handle stays open between messages.
                fileWriter = new FileWriter(logFile, true);

                if (firstWrite) {
                    writeLog(fileWriter, "\n==============================Log Info " + HEADER_DATE_FORMAT.format(new Date()) + "==============================\n\n");
                    firstWrite = false;
                }

                writeLog(fileWriter, content);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                // The error is swallowed: this message is lost and the next one opens a fresh
                // writer.
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) {
                        /* fail */
                    }
                }
            }
        }

    }

}
