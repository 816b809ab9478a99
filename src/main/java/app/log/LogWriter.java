/*
 * Runs on a HandlerThread looper and appends each posted string to a file named after the current
 * day inside logDir. The constructor sets the day-only pattern on the date format, derives the
 * first file name and day of month, and then removes old files. getLogFile rechecks the day on
 * every message and switches file names when it changes. Each message opens the file in append
 * mode, writes and closes it, so no line is held in a buffer between messages. An empty logDir
 * makes every write a no-op.
 */
package app.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogWriter extends Handler {
    public final Calendar calendar;
    public final SimpleDateFormat dateFormat;
    public String fileName;
    public long day;
    public final String logDir;
    public final Integer maxAgeMillis;

    public LogWriter(@NotNull Looper looper,
                     @NonNls String logDir,
                     @NonNls Integer maxAgeMillis,
                     @Nullable Calendar calendar,
                     @Nullable SimpleDateFormat dateFormat) {
        super(looper);
        if (calendar == null) {
            this.calendar = Calendar.getInstance();
        } else {
            this.calendar = calendar;
        }
        if (dateFormat == null) {
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        } else {
            this.dateFormat = dateFormat;
            // applyPattern changes the caller's shared instance too, so that instance now formats
            // day-only strings for everyone holding it.
            this.dateFormat.applyPattern("yyyy-MM-dd");
        }
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        // File names take the form yyyy-MM-dd.log for the current local date.
        fileName = this.dateFormat.format(this.calendar.getTime()) + ".log";
        day = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.logDir = logDir;
        this.maxAgeMillis = maxAgeMillis;
        // Runs last because it reads logDir and maxAgeMillis, which are only set just above;
        // expired files are removed once, at construction.
        deleteExpiredFiles();
    }

    @Override
    public void handleMessage(Message msg) {
        String str = (String) msg.obj;
        File logFile = getLogFile();
        // Without a usable file (empty logDir, or a directory or file that cannot be created),
        // this line is dropped silently.
        if (logFile == null) {
            return;
        }
        FileWriter fileWriter = null;
        try {
            // Append mode keeps earlier lines; the writer is flushed and closed in finally even
            // when writing fails.
            fileWriter = new FileWriter(logFile, true);
            write(fileWriter, str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void deleteExpiredFiles() {
        if (TextUtils.isEmpty(logDir)) {
            return;
        }
        File file = new File(logDir);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            long current = System.currentTimeMillis();
            for (File f : files) {
                // With 864,000,000 ms, a file last modified eleven days ago (age 950,400,000 ms)
                // is deleted, while one nine days old is kept. Every entry directly inside logDir
                // is tested.
                if (current - f.lastModified() > maxAgeMillis) {
                    boolean deleted = f.delete();
                    if (!deleted) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("delete log file ").append(f.getAbsolutePath()).append(" failed !");
                    }
                }
            }
        }
    }

    public final File getLogFile() {
        File file;

        if (TextUtils.isEmpty(logDir)) {
            return null;
        } else {
            file = new File(logDir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }

            // switch to a new file when the day changes
            calendar.setTimeInMillis(System.currentTimeMillis());
            long day = calendar.get(Calendar.DAY_OF_MONTH);
            // Only the day of month is compared, so a message on a later day triggers the switch;
            // this.day records the new day so the name is not rebuilt on every call.
            if (day != this.day) {
                // A copy of the format is used because the format may be shared with a caller that
                // switches it to another pattern.
                SimpleDateFormat dayFormat = (SimpleDateFormat) dateFormat.clone();
                dayFormat.applyPattern("yyyy-MM-dd");
                fileName = dayFormat.format(calendar.getTime()) + ".log";
                this.day = day;
            }

            file = new File(logDir, fileName);
            // The file is created up front; if createNewFile returns false or throws, the result
            // is null and the caller skips the line.
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        file = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
            return file;
        }
    }

    public final void write(FileWriter fileWriter, String content) throws IOException {
        fileWriter.append(content);
    }
}
