/*
 * Implements the Logger library's Printer: each convenience method picks a priority and calls the
 * private log, which takes the tag pending from t() and formats the message with its arguments.
 * The public log then adds any stack trace, replaces an empty message and passes the text to each
 * added adapter whose isLoggable accepts the priority and tag. json and xml pretty-print or wrap
 * their input and log it at DEBUG.
 */
package com.evrebex.synevel.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Printer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The printer NLog installs: formats each call's message with its arguments and passes it, with the
 * tag set by t() for that call only, to every adapter that finds it loggable.
 */
public class NLoggerPrinter implements Printer {

    private static final int JSON_INDENT = 2;

    /**
     * One pending tag per thread; the next call logged from that thread clears it.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    private final List<LogAdapter> logAdapters = new ArrayList<>();

    @Override
    public Printer t(String tag) {
        // A null tag leaves any pending tag in place.
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    @Override
    public void d(@NonNull String message, @Nullable Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void d(@Nullable Object object) {
        // Arrays print deeply inside a one-element wrapper, so int[]{1, 2} prints as [[1, 2]];
        // args is empty here, so a % in the text is not formatted.
        log(Log.DEBUG, null, object == null ? "null" : object.getClass().isArray()
                ? Arrays.deepToString(new Object[]{object}) : object.toString());
    }

    @Override
    public void e(@NonNull String message, @Nullable Object... args) {
        e(null, message, args);
    }

    @Override
    public void e(@Nullable Throwable throwable, @NonNull String message, @Nullable Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void w(@NonNull String message, @Nullable Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void i(@NonNull String message, @Nullable Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void v(@NonNull String message, @Nullable Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(@NonNull String message, @Nullable Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(@Nullable String json) {
        String message;
        try {
            // A null input becomes empty, fails both prefix checks and logs "Invalid Json: null".
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                message = new JSONObject(trimmed).toString(JSON_INDENT);
            } else if (trimmed.startsWith("[")) {
                message = new JSONArray(trimmed).toString(JSON_INDENT);
            } else {
                message = "Invalid Json: " + json;
            }
        } catch (JSONException e) {
            message = "Invalid Json: " + json;
        }
        // Resolves to d(Object), since overloads without varargs are chosen first, so a % in the
        // JSON is not read as a format specifier.
        d(message);
    }

    @Override
    public void xml(@Nullable String xml) {
        d(xml == null ? "Empty/Null xml content" : xml);
    }

    /**
     * Synchronized so calls from different threads reach the adapters one whole call at a time.
     */
    @Override
    public synchronized void log(int priority, @Nullable String tag, @Nullable String message,
                                 @Nullable Throwable throwable) {
        if (throwable != null) {
            // The stack trace follows " : ", or stands alone when the message is null.
            message = (message == null ? "" : message + " : ") + Log.getStackTraceString(throwable);
        }
        if (message == null || message.isEmpty()) {
            message = "Empty/NULL log message";
        }
        for (LogAdapter adapter : logAdapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    @Override
    public void clearLogAdapters() {
        logAdapters.clear();
    }

    @Override
    public void addAdapter(@NonNull LogAdapter adapter) {
        logAdapters.add(adapter);
    }

    private void log(int priority, @Nullable Throwable throwable, @Nullable Object message,
                     @Nullable Object... args) {
        // Read and cleared together so a t() tag applies to this call only.
        String tag = localTag.get();
        localTag.remove();
        String text = String.valueOf(message);
        if (args != null && args.length > 0) {
            // Formats with the default locale, e.g. ("id=%d", 5) gives id=5; a specifier that does
            // not match its argument throws IllegalFormatException.
            text = String.format(text, args);
        }
        log(priority, tag, text, throwable);
    }
}
