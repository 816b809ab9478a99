/*
 * Installs itself as the process-wide uncaught-exception handler once init has run. On a crash it
 * first runs an optional ICrashHandler, then broadcasts the stack trace with the package name and
 * gathers app version properties. It then writes a report to external storage or to an app-private
 * file, and finally hands the crash to the previous default handler or kills the process after a
 * pause. handleException does nothing until init has supplied a Context, so init must be called
 * before any crash is to be reported.
 */
package com.evrebex.synevel.log;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Day-only format names one report file per day, so crashes on the same day share a file, and
     * cleanUselessFile parses those names back into dates.
     */
    private static final SimpleDateFormat CRASH_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat CRASH_HEADER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String CRASH_FOLDER = "crash";

    // Crash Report File Root Directory
    private static final String CRASH_ROOT_FOLDER = "Logs";

    // Folder used when no package name is known
    private static final String CRASH_DEFAULT_APP_FOLDER = "default";

    private static final String CRASH_REPORTER_EXTENSION = ".crash";

    private static final String PROPERTY_CRASH_HEADER = "crash_header";
    private static final String PROPERTY_VERSION_NAME = "VersionName";
    private static final String PROPERTY_VERSION_CODE = "VersionCode";
    private static final String PROPERTY_STACK_TRACE = "Stack Trace";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String DETAIL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Cleanup runs only when more than five report files exist, so five or fewer are never
     * deleted, whatever their age.
     */
    private static final int LOG_FILE_MAX_AMOUNT = 5;

    /**
     * Pause in milliseconds before the process is killed when there is no previous default
     * handler.
     */
    private static final int SLEEP_INTERVAL = 3000;

    /**
     * Shared between collectCrashDeviceInfo and saveCrashInfoToFile; each crash overwrites the
     * same keys rather than starting a fresh set.
     */
    private Properties mDeviceCrashProperties = new Properties();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ICrashHandler mCrashHandler;

    private Context mContext;
    private String mPackageName;
    private boolean mBuildDebugSwitch;
    /**
     * 24*60*60*1000*2 = 172,800,000 ms, or two days, which fits in an int; setCrashTimeLimit
     * replaces it.
     */
    private static int sCrashTimeLimit = 24 * 60 * 60 * 1000 * 2;
    private static CrashHandler sInstance;
    private static int sCrashCountLimit = 3;

    private final String ACTION_APP_CRASH = "com.cvtouch.action.other.APP_CRASH";
    private final String EXTRA_APP_CRASH_PACKAGE_NAME = "PACKAGE_NAME";
    private final String EXTRA_APP_CRASH_INFO = "crash_info";

    private CrashHandler() {
        mBuildDebugSwitch = isDebug();
    }

    /**
     * Lists the files containing ".crash" in the directory of the given file and deletes those
     * whose date-named file is older than sCrashTimeLimit, but only once the count exceeds
     * LOG_FILE_MAX_AMOUNT.
     */
    private void cleanUselessFile(String filePath) {
        File file = new File(filePath);
        File folder = new File(file.getParent());
        File[] files = folder.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename.contains(CRASH_REPORTER_EXTENSION)) {
                    return true;
                }
                return false;
            }
        });

        if (files != null && files.length > LOG_FILE_MAX_AMOUNT) {
            try {
                // Formatting and reparsing truncates the current time to midnight, so ages are
                // whole days: a file from three days earlier gives 259,200,000 > 172,800,000 and
                // is deleted, while one from exactly two days earlier is kept.
                long now = CRASH_DATE_FORMAT.parse(CRASH_DATE_FORMAT.format(new Date())).getTime();
                for (File crashFile : files) {
                    String name = crashFile.getName();
                    // If a stripped name does not parse as a date, the ParseException is caught
                    // outside the loop, so the remaining files are not examined.
                    name = name.substring(0, name.length() - 6); // 6 is .crash's LEN
                    long modified = CRASH_DATE_FORMAT.parse(name).getTime();
                    if (now - modified > sCrashTimeLimit) {
                        crashFile.delete();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void collectCrashDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Any lookup failure is logged and leaves the properties as they were, so the report
            // is still written with whatever they already hold.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                //Crash header
                mDeviceCrashProperties.put(PROPERTY_CRASH_HEADER, buildCrashInfoHeader());
                //Application Version Name
                mDeviceCrashProperties.put(PROPERTY_VERSION_NAME, packageInfo.versionName == null ? "not set" : packageInfo.versionName);
                //Application Version Code
                mDeviceCrashProperties.put(PROPERTY_VERSION_CODE, "" + packageInfo.versionCode);
            }
        } catch (Exception e) {
            NLog.e(e);
        }
    }

    /**
     * Builds the report header stamped with the current time.
     */
    private String buildCrashInfoHeader() {
        return "\n\n==============================Application Crash Info " + CRASH_HEADER_DATE_FORMAT.format(new Date()) + "==============================\n\n";
    }

    /**
     * Lazily creates the single instance on the first call and returns it afterwards.
     */
    public static CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    /**
     * Renders the throwable's trace followed by the trace of each cause in turn into one string,
     * which is used for both the broadcast and the saved report.
     */
    private String getThrowableResult(Throwable throwable) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        // Append the stack traces of all causes
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return result.toString();
    }

    // Broadcasts, collects and saves the crash information
    private boolean handleException(Throwable ex) {
        // Without an exception or a Context from init, nothing is reported and false is returned.
        if (ex == null || mContext == null) {
            return false;
        }

        sendBroadcastToRemote(ex);

        //Collect Application Version Info
        collectCrashDeviceInfo(mContext);
        //Save to FIle
        saveCrashInfoToFile(ex);

        return true;
    }

    private boolean isDebug() {
        try {
            // Reads BUILD_TYPE from the current package's BuildConfig by reflection; any value
            // other than "release" means debug, and any failure, such as a missing class, yields
            // false.
            String packageName = ActivityThread.currentPackageName();

            Class<?> buildConfig = Class.forName(packageName + ".BuildConfig");
            Field build = buildConfig.getField("BUILD_TYPE");
            build.setAccessible(true);
            return !"release".equals((String) build.get(buildConfig));
        } catch (Throwable t) {
            return false;
        }
    }

    private void saveCrashInfoToFile(Throwable throwable) {
        String result = getThrowableResult(throwable);

        mDeviceCrashProperties.put(PROPERTY_STACK_TRACE, "\n\n" + result);

        FileOutputStream fos = null;
        try {
            // For package a.b the report goes to Logs/a.b/crash under external storage; without a
            // package name the folder default is used instead of a.b.
            String path = CRASH_ROOT_FOLDER + File.separator;

            if (TextUtils.isEmpty(mPackageName)) {
                path += (CRASH_DEFAULT_APP_FOLDER + File.separator + CRASH_FOLDER);
            } else {
                path += (mPackageName + File.separator + CRASH_FOLDER);
            }

            String fileName = CRASH_DATE_FORMAT.format(new Date()) + CRASH_REPORTER_EXTENSION;

            // With mounted external storage the report is appended as readable lines and old files
            // are cleaned; otherwise Properties.store writes the report to an app-private file of
            // the same name, which MODE_PRIVATE replaces rather than appends to.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File dir = new File(Environment.getExternalStorageDirectory(), path);

                dir.mkdirs();
                File file = new File(dir, fileName);

                // Append mode keeps earlier crashes from the same day in the file.
                FileWriter out = new FileWriter(file, true);

                writeLog(out, mDeviceCrashProperties);

                out.flush();
                out.close();
                cleanUselessFile(file.getAbsolutePath());
            } else {
                fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                mDeviceCrashProperties.store(fos, buildCrashInfoHeader());
                fos.flush();
            }
        } catch (Exception e) {
            NLog.e(e);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendBroadcastToRemote(Throwable throwable) {
        try {
            String result = getThrowableResult(throwable);
            Intent intent = new Intent(ACTION_APP_CRASH);
            intent.putExtra(EXTRA_APP_CRASH_PACKAGE_NAME, mContext.getPackageName());
            intent.putExtra(EXTRA_APP_CRASH_INFO, result);
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            NLog.e(e);
        }
    }

    public static void setCrashCountLimit(int limit) {
        sCrashCountLimit = limit;
    }

    public static void setCrashTimeLimit(int mls) {
        sCrashTimeLimit = mls;
    }

    /**
     * Writes each property as "name : value", but writes the header value bare; the order follows
     * the Properties enumeration, not the order of insertion.
     */
    private void writeLog(FileWriter fileWriter, Properties properties) throws IOException {
        Enumeration<?> iterator = properties.propertyNames();
        while (iterator.hasMoreElements()) {
            String name = (String) iterator.nextElement();
            String value = (String) properties.get(name);

            if (!PROPERTY_CRASH_HEADER.equals(name)) {
                fileWriter.append(name + " : ");
            }
            fileWriter.append(value + "\n");
        }
    }

    public void init(Context context) {
        mContext = context;

        mPackageName = ActivityThread.currentPackageName();

        // The previous default handler is saved before this one replaces it, so uncaughtException
        // can pass the crash on afterwards.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void init(Context context, String packageName) {
        init(context);
        // Runs after init so that the explicit name overrides the one init read from
        // ActivityThread.
        mPackageName = packageName;
    }

    public void setHandler(ICrashHandler crashHandler) {
        mCrashHandler = crashHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // When Debug Exception App interrupt Thread Name
        if (null != thread && null != throwable) {
            if (mBuildDebugSwitch) {
                thread.getName();
            }
        }

        // An exception from the custom handler is only logged; the finally block still reports the
        // crash and terminates or delegates, whatever onHandle does.
        try {
            // Custom Thread Exception Handle
            if (mCrashHandler != null) {
                mCrashHandler.onHandle(throwable);
            }
        } catch (Exception e) {
            NLog.e(e);
        } finally {
            // Custom Exception
            handleException(throwable);

            // When a previous handler exists, it receives the crash and decides what happens next;
            // otherwise this handler waits SLEEP_INTERVAL, then kills its own process and exits
            // with -1.
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, throwable);
            } else {
                try {
                    Thread.sleep(SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    NLog.e(e);
                }

                //Exit the program
                Process.killProcess(Process.myPid());
                System.exit(-1);
            }
        }
    }

    /**
     * Optional hook run first on every uncaught exception, before the broadcast and the file
     * report.
     */
    public interface ICrashHandler {
        void onHandle(Throwable throwable);
    }
}
