/*
 * Built only through Builder, which starts a background HandlerThread, wraps it in an
 * NDiskLogStrategy writing under diskPath/logs and passes that strategy to the constructor. Each
 * log call builds one CSV record from the current time, the level name, a tag column, the optional
 * thread name and the flattened message, then forwards it with the base tag. changeBaseTag swaps
 * the base tag for later records.
 */
package com.evrebex.synevel.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats each log line as CSV (time, level, tag[, thread], message) and hands it to an
 * NDiskLogStrategy, which writes it on its own thread under the disk path.
 */
public class NCsvFormatStrategy implements FormatStrategy {

    /**
     * The platform line separator ends each record and is the sequence replaced inside messages.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");
    private static final String SEPARATOR = ",";
    /**
     * 500 * 1024 = 512000 bytes, passed to the write handler as its byte limit.
     */
    private static final int MAX_BYTES = 500 * 1024;

    private final SimpleDateFormat dateFormat;
    private final LogStrategy logStrategy;
    private final boolean showThreadInfo;
    private String tag;

    private NCsvFormatStrategy(Builder builder) {
        // The pattern keeps milliseconds; the fixed locale keeps the text independent of the
        // device locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        logStrategy = builder.logStrategy;
        showThreadInfo = builder.showThreadInfo;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Later lines carry the new base tag.
     */
    public void changeBaseTag(String baseTag) {
        tag = baseTag;
    }

    @Override
    public void log(int priority, @Nullable String onceOnlyTag, @NonNull String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(dateFormat.format(new Date()));
        builder.append(SEPARATOR).append(level(priority));
        // The base tag alone when no per-call tag is given or it equals the base; otherwise both
        // joined by a dash, e.g. base SYNEVEL and once-only Net give SYNEVEL-Net.
        builder.append(SEPARATOR).append(onceOnlyTag == null || onceOnlyTag.equals(tag) ? tag : tag + "-" + onceOnlyTag);
        if (showThreadInfo) {
            builder.append(SEPARATOR).append(Thread.currentThread().getName());
        }
        // Line breaks become " <br> " so a multi-line message stays one record, e.g. a, NEW_LINE,
        // b becomes "a <br> b".
        builder.append(SEPARATOR).append(message.replace(NEW_LINE, " <br> "));
        builder.append(NEW_LINE);
        // The strategy receives the base tag, not the combined tag written in the record.
        logStrategy.log(priority, tag, builder.toString());
    }

    /**
     * Any priority outside VERBOSE through ASSERT is written as UNKNOWN.
     */
    private static String level(int priority) {
        switch (priority) {
            case Logger.VERBOSE: return "VERBOSE";
            case Logger.DEBUG: return "DEBUG";
            case Logger.INFO: return "INFO";
            case Logger.WARN: return "WARN";
            case Logger.ERROR: return "ERROR";
            case Logger.ASSERT: return "ASSERT";
            default: return "UNKNOWN";
        }
    }

    public static final class Builder {
        /**
         * The default is the external storage root, evaluated when newBuilder runs.
         */
        private String diskPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        private String tag = "SYNEVEL";
        private boolean showThreadInfo;
        private LogStrategy logStrategy;

        private Builder() {
        }

        public Builder diskPath(String path) {
            diskPath = path;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder showThreadInfo(boolean show) {
            showThreadInfo = show;
            return this;
        }

        public NCsvFormatStrategy build() {
            HandlerThread thread = new HandlerThread("NLogDisk." + diskPath);
            thread.start();
            Handler handler = new NDiskLogStrategy.WriteHandler(thread.getLooper(),
                    diskPath + File.separator + "logs", MAX_BYTES);
            // Stored on the builder before construction because the constructor copies logStrategy
            // from it.
            logStrategy = new NDiskLogStrategy(handler);
            return new NCsvFormatStrategy(this);
        }
    }
}
