/*
 * Formats each log call into one text line (level, timestamp, tag, message with caller location)
 * and posts it to a LogWriter running on its own HandlerThread, which appends it to a per-day
 * file. The constructor settles the name, directory and retention before createHandler runs,
 * because createHandler reads those fields and hands the shared calendar and date format to the
 * writer. log runs on the calling thread, and all file work happens on the handler thread.
 */
package app.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class FileLogger extends StackTraceLogger {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public final Calendar calendar;
    public final SimpleDateFormat dateFormat;
    public String logName = "Default";
    public String logDir = "";
    /**
     * Ten days in milliseconds is 864,000,000, which still fits in an Integer; only a positive
     * constructor argument replaces it.
     */
    public Integer retentionMillis = 10 * 24 * 60 * 60 * 1000;
    public final Handler handler;

    public FileLogger(
            @NonNls String logName,
            @Nullable Integer retentionMillis,
            @Nullable String logDir) {
        if (!TextUtils.isEmpty(logName)) {
            this.logName = logName;
        }
        // An empty directory falls back to external storage; if that lookup also fails, the
        // directory stays empty and the writer drops every line.
        if (TextUtils.isEmpty(logDir)) {
            this.logDir = getDefaultLogDir();
        } else {
            this.logDir = logDir;
        }
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        if (retentionMillis != null && retentionMillis > 0) {
            this.retentionMillis = retentionMillis;
        }
        // Must stay last: createHandler reads logDir, logName, retentionMillis, calendar and
        // dateFormat, which are all set above.
        handler = createHandler();
    }

    @Override
    public void log(int priority, String tag, String msg, Throwable error) {
        Calendar now = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        // Level names are padded to seven characters so the timestamps that follow line up.
        sb.append(getLevelName(priority)).append(" ");

        // The LogWriter uses the shared format with the day-only pattern, so each entry is
        // formatted with its own full timestamp format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        String time = "";
        try {
            time = format.format(now.getTime());
        } catch (StringIndexOutOfBoundsException e) {
        }
        // A failed format leaves time empty, and the line then goes straight from the level to the
        // tag.
        if (!TextUtils.isEmpty(time)) {
            sb.append(time);
        }
        if (!TextUtils.isEmpty(tag)) {
            sb.append(" ").append(tag);
        }
        sb.append(" ")
                .append(formatWithLocation(msg))
                .append(LINE_SEPARATOR);

        // The priority becomes the message's what value and the finished line its obj;
        // LogWriter.handleMessage reads only obj.
        handler.sendMessage(handler.obtainMessage(priority, sb.toString()));
    }

    public final String getDefaultLogDir() {
        String dir;
        try {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
            dir = "";
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * Any priority outside the six android.util.Log levels maps to UNKNOWN.
     */
    public final String getLevelName(int level) {
        switch (level) {
            case Log.DEBUG:
                return "DEBUG  ";
            case Log.INFO:
                return "INFO   ";
            case Log.WARN:
                return "WARN   ";
            case Log.ERROR:
                return "ERROR  ";
            case Log.ASSERT:
                return "ASSERT ";
            case Log.VERBOSE:
                return "VERBOSE";
            default:
                return "UNKNOWN";
        }
    }

    public final Handler createHandler() {
        String dir = "";
        if (!TextUtils.isEmpty(logDir)) {
            // For logDir /sdcard and name Default this gives /sdcard/Logs/Default/ with a trailing
            // separator; an empty logDir leaves dir empty, which LogWriter treats as having
            // nowhere to write.
            dir = logDir + File.separatorChar + "Logs" + File.separatorChar + logName + File.separatorChar;
        }

        HandlerThread thread = new HandlerThread("Acme.Logger." + dir);
        // The thread is started before getLooper, which returns null for a thread that is not
        // alive, so the writer gets a running looper.
        thread.start();
        return new LogWriter(thread.getLooper(), dir, retentionMillis, calendar, dateFormat);
    }
}
