/*
 * Wraps the NLog logger in static methods that forward only while logEnable is true. init sets the
 * log root (the given path or the parent of the app's files directory) and creates a Logs folder
 * beneath it. It then starts NLog at DEBUG with the package name as base tag and enables logging.
 * setLogEnable also switches the ESLOG_SINKS environment variable between file and console output.
 */
package com.evrebex.synevel.screensharesdk.common.utils;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import com.evrebex.synevel.log.NLog;
import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * 日志辅助类
 */
public final class RLog {

    //日志tag
    private static final String baseTag = "RLog";

    //log是否打印控制
    private static boolean logEnable = true;

    //日志目录
    private static String logPath = "";

    /**
     * Makes init run once; a later call only logs and returns, though init(Context, String) still
     * overwrites logPath before reaching this check.
     */
    private static Boolean sIsInit = false;

    /**
     * Logs at info level through i, which checks logEnable again.
     */
    public static void r(String tag, String message) {
        if (logEnable) {
            i(tag, message);
        }
    }

    public static final void init(Context context, String log) {
        logPath = log;
        init(context);
    }

    public static final void init(Context context) {
        if (sIsInit) {
            d("Rlog is already initialized！！！");
            return;
        }
        sIsInit = true;
        // An empty logPath, the default, selects the app's data directory, the parent of
        // getFilesDir.
        if (TextUtils.isEmpty(logPath)) {
            logPath = context.getFilesDir().getParent();
        }
        FileUtils.createOrExistsDir(logPath + File.separator + "Logs");
        NLog.init(NLog.MODE.SIMPLE, logPath);
        NLog.setLogLevel(Logger.DEBUG);
        String pkgName = context.getPackageName();
        // Uses "RLog" as base tag only when the package name is empty.
        NLog.setBaseTag(TextUtils.isEmpty(pkgName) ? "RLog" : pkgName);
        // Ending with setLogEnable(true) also points ESLOG_SINKS at file, overriding any earlier
        // disable.
        setLogEnable(true);
    }

    public static void e(String message) {
        if (logEnable) {
            NLog.e(message);
        }
    }

    public static void e(Throwable throwable) {
        if (logEnable) {
            // Throwables are logged with the fixed message "Crash".
            NLog.e(throwable, "Crash");
        }
    }

    public static void w(String message) {
        if (logEnable) {
            NLog.w(message);
        }
    }

    public static void i(String message) {
        if (logEnable) {
            NLog.i(message);
        }
    }

    public static void d(String message) {
        if (logEnable) {
            NLog.d(message);
        }
    }

    public static void v(String message) {
        if (logEnable) {
            NLog.v(message);
        }
    }

    public static void e(String tag, String message) {
        if (logEnable) {
            NLog.e(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (logEnable) {
            NLog.w(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (logEnable) {
            NLog.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (logEnable) {
            NLog.d(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (logEnable) {
            NLog.v(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (logEnable) {
            NLog.e(tag, message, throwable);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (logEnable) {
            NLog.w(tag, message, throwable);
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (logEnable) {
            NLog.d(tag, message, throwable);
        }
    }

    /**
     * 设置baseTag
     */
    public static final void setBaseTag(String baseTag) {
        // Goes straight to NLog, without the logEnable check.
        NLog.setBaseTag(baseTag);
    }

    /**
     * 设置是否打印日志
     */
    public static final void setLogEnable(boolean enable) {
        // Disabling both stops the wrappers from forwarding and sets ESLOG_SINKS to "console"
        // instead of "file"; the true argument replaces any existing value.
        logEnable = enable;
        // console : 控制台，file : 文件
        String sink = "file";
        if (!enable) {
            sink = "console";
        }
        try {
            Os.setenv("ESLOG_SINKS", sink, true);
        } catch (ErrnoException e) {
            // A failure to set the variable is only printed, so logEnable has already changed.
            e.printStackTrace();
        }
    }

    /**
     * 设置日志级别
     */
    public static final void setLogLevel(int logType) {
        //重新设置可打印的类型
        NLog.setLogLevel(logType);
    }
}
