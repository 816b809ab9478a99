/*
 * Static front for the orhanobut Logger: each logging method forwards to Logger, and tagged
 * overloads go through Logger.t. init sets the library up once per process. It may read a level
 * from a config file on external storage, installs the printer, then registers an optional disk
 * adapter and a logcat adapter chosen by MODE. Both adapters compare each priority with sLogLevel
 * at call time, so setLogLevel works at any moment. setPrintLogcat, setSave2Disk and the path
 * prefix are read only inside init and must be set before it.
 */
package com.evrebex.synevel.log;

import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;
import com.orhanobut.logger.LogcatLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class NLog {

    private static final String DEFAULT_APP_TAG = "SYNEVEL";

    private static final String CONFIG_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "log_config";
    private static final File LOG_CONFIG_FILE = new File(CONFIG_FILE_PATH);
    private static boolean hasInitialized = false;

    private static boolean mPrintLogcat = true;

    // 日志文件路径
    private static String mLogPathPrefix;

    // 日志级别
    private static int sLogLevel = Logger.ERROR;

    // 是否需要写入文件
    private static boolean sNeedSave2Disk = true;

    /**
     * Non-null only after init with disk saving on; before that setBaseTag does nothing.
     */
    private static NCsvFormatStrategy diskFormatStrategy;

    private NLog() {

    }

    public static void d(String message, Object... args) {
        Logger.d(message, args);
    }

    public static void e(String message, Object... args) {
        // The null argument is the throwable, so the message is logged without a stack trace.
        Logger.e(null, message, args);
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static boolean hasSave2Disk() {
        return sNeedSave2Disk;
    }

    public static void i(String message, Object... args) {
        Logger.i(message, args);
    }

    public static synchronized void init(@NonNull MODE mode, String logPathPrefix) {
        // Stored even when init has already run, but then it has no effect because init returns
        // early.
        mLogPathPrefix = logPathPrefix;
        init(mode);
    }

    public static void json(String json) {
        Logger.json(json);
    }

    public static void setBaseTag(String appTag) {
        if (diskFormatStrategy != null) {
            diskFormatStrategy.changeBaseTag(appTag);
        }
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void setPrintLogcat(boolean printLogcat) {
        mPrintLogcat = printLogcat;
    }

    public static void setSave2Disk(boolean save2Disk) {
        sNeedSave2Disk = save2Disk;
    }

    public static void v(String message, Object... args) {
        Logger.v(message, args);
    }

    public static void w(String message, Object... args) {
        Logger.w(message, args);
    }

    public static void wtf(String message, Object... args) {
        Logger.wtf(message, args);
    }

    public static void xml(String xml) {
        Logger.xml(xml);
    }

    public static void d(Object object) {
        Logger.d(object);
    }

    public static void e(String tag, String message, Object... args) {
        // Logger.t sets a tag for the next log call only, so each tagged overload sets it just
        // before logging.
        Logger.t(tag).e(null, message, args);
    }

    public static void i(String tag, String message, Object... args) {
        Logger.t(tag).i(message, args);
    }

    public static void json(String tag, String json) {
        Logger.t(tag).json(json);
    }

    public static void v(String tag, String message, Object... args) {
        Logger.t(tag).v(message, args);
    }

    public static void w(String tag, String message, Object... args) {
        Logger.t(tag).w(message, args);
    }

    public static void wtf(String tag, String message, Object... args) {
        Logger.t(tag).wtf(message, args);
    }

    public static void xml(String tag, String xml) {
        Logger.t(tag).xml(xml);
    }

    public static void d(String tag, Object object) {
        Logger.t(tag).d(object);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        Logger.e(throwable, message, args);
    }

    public static void d(String tag, String message, Object... args) {
        Logger.t(tag).d(message, args);
    }

    public static void e(String tag, Throwable throwable, String message, Object... args) {
        Logger.t(tag).e(throwable, message, args);
    }

    public static synchronized void init(@NonNull MODE mode) {
        if (hasInitialized) {
            return;
        }

        // The first character sets the level: '2' to '7' map to 2 to 7, Logger's VERBOSE to ASSERT
        // range, e.g. '3' gives DEBUG. Any other character, or -1 from an empty file, keeps the
        // current level. A value read here overrides an earlier setLogLevel.
        if (LOG_CONFIG_FILE.exists()) {
            FileReader fis = null;
            try {
                fis = new FileReader(LOG_CONFIG_FILE);

                int v = fis.read();
                if (v >= intToASCII(2) && v <= intToASCII(7)) {
                    setLogLevel(asciiToInt(v));
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // clearLogAdapters and addLogAdapter act on the current printer, so it is set first and
        // the adapters below belong to it.
        Logger.printer(new NLoggerPrinter());
        Logger.clearLogAdapters();

        FormatStrategy logStrategy;
        LogStrategy printStrategy;

        switch (mode) {
            case TRACE:
                // Logcat output with one stack line and no thread info; mPrintLogcat is not read
                // in this mode.
                logStrategy = PrettyFormatStrategy.newBuilder()
                        .tag(DEFAULT_APP_TAG)
                        .logStrategy(new LogcatLogStrategy())
                        .methodCount(1)
                        .methodOffset(5)
                        .showThreadInfo(false)
                        .build();
                break;

            case DETAIL:
                // Only DETAIL honours setPrintLogcat; NotStrategy discards the formatted text.
                if (mPrintLogcat) {
                    printStrategy = new LogcatLogStrategy();
                } else {
                    printStrategy = new NotStrategy();
                }
                // The later methodCount call replaces the earlier one, so two stack lines are
                // shown.
                logStrategy = PrettyFormatStrategy.newBuilder()
                        .tag(DEFAULT_APP_TAG)
                        .logStrategy(printStrategy)
                        .methodCount(1)
                        .methodCount(2)
                        .methodOffset(5)
                        .showThreadInfo(true)
                        .build();
                break;

            default:
                // SIMPLE lands here.
                logStrategy = new AndroidLogStrategy();
                break;
        }

        if (sNeedSave2Disk) {
            NCsvFormatStrategy.Builder builder = NCsvFormatStrategy.newBuilder();
            // A null or empty prefix leaves the builder's diskPath unset.
            if (!TextUtils.isEmpty(mLogPathPrefix)) {
                builder.diskPath(mLogPathPrefix);
            }
            diskFormatStrategy = builder
                    .tag(DEFAULT_APP_TAG)
                    .showThreadInfo(true)
                    .build();
            Logger.addLogAdapter(new DiskLogAdapter(diskFormatStrategy) {
                @Override
                public boolean isLoggable(int priority, @Nullable String tag) {
                    // Same check as the logcat adapter, so a level change affects disk and logcat
                    // together.
                    return priority >= sLogLevel;
                }
            });
        }

        Logger.addLogAdapter(new AndroidLogAdapter(logStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                // With the default ERROR level, only error and assert entries pass until
                // setLogLevel lowers it.
                return priority >= sLogLevel;
            }
        });

        // Once set, any later init call returns at the top, whatever its mode, so the first call's
        // setup stays in force.
        hasInitialized = true;
    }

    public static void e(Throwable throwable) {
        // Empty message, so the entry carries just the throwable.
        Logger.e(throwable, "");
    }

    public static void e(String tag, Throwable throwable) {
        Logger.t(tag).e(throwable, "");
    }

    /**
     * Turns a digit character into its value, e.g. '5' (53) gives 5; intToASCII does the reverse,
     * so intToASCII(2) is '2'.
     */
    private static int asciiToInt(int ascii) {
        return ascii - '0';
    }

    private static int intToASCII(int i) {
        return i + '0';
    }

    /**
     * Chooses the logcat format in init: TRACE and DETAIL use pretty output, SIMPLE uses
     * AndroidLogStrategy.
     */
    public enum MODE {
        SIMPLE,
        TRACE,
        DETAIL
    }

}
