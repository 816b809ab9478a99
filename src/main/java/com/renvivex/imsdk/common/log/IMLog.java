/*
 * Routes every log call to android.util.Log along one of two paths, chosen per call by whether
 * Builder.init() has set the shared sInstance. Before init, staticLog prints the message without a
 * prefix, under the given tag or TAG, at any level. After init, the instance's log always uses its
 * default tag, puts the caller's file or tag, line and method in front of the message, and drops
 * VERBOSE, DEBUG and INFO unless debug is on. Calling init again replaces the instance and its
 * settings.
 */
package com.renvivex.imsdk.common.log;

import android.text.TextUtils;
import android.util.Log;

public class IMLog {

  public static final int VERBOSE = android.util.Log.VERBOSE;

  public static final int DEBUG = android.util.Log.DEBUG;

  public static final int INFO = android.util.Log.INFO;

  public static final int WARN = android.util.Log.WARN;

  public static final int ERROR = android.util.Log.ERROR;

  public static final int ASSERT = android.util.Log.ASSERT;

  /**
   * Off by default; when true, log lets every level through and the prefix shows the caller's file
   * name instead of the tag.
   */
  private boolean mIsDebug;

  private boolean mIsShowThread;

  /**
   * Android log tag for every line on the instance path; a tag passed to the public methods only
   * goes into the prefix.
   */
  private String mDefaultTag = "RTMQ_IM";

  private static final String TAG = "RTMQ_IM";

  /**
   * Null until Builder.init(); every public method checks it to pick the static or the instance
   * path.
   */
  private static IMLog sInstance;

  // Frames: getInformation -> log -> public logging method -> caller
  private static final int STACK_INDEX = 3;

  /**
   * A null builder keeps all defaults, and a null or empty builder tag keeps the default tag.
   */
  private IMLog(Builder builder) {
    if (null != builder) {
      if (!TextUtils.isEmpty(builder.mDefaultTag)) {
        mDefaultTag = builder.mDefaultTag;
      }
      mIsDebug      = builder.mIsDebug;
      mIsShowThread = builder.mIsShowThread;
    }
  }

  private static String getInformation(String tag, String message) {
    // The Exception is never thrown; it only captures the current call stack so the frame at
    // STACK_INDEX, the code that called the public method, can be read. Adding another method
    // between a public method and log shifts that frame and mislabels every line.
    Exception e           = new Exception();
    StringBuilder builder = new StringBuilder();
    builder.append("[")
      .append(
        null == sInstance || sInstance.mIsDebug || TextUtils.isEmpty(tag) ?
          e.getStackTrace()[STACK_INDEX].getFileName() :
          tag
      )
      .append("::")
      .append(e.getStackTrace()[STACK_INDEX].getLineNumber())
      .append("] ")
      .append(e.getStackTrace()[STACK_INDEX].getMethodName())
      .append(null != sInstance && sInstance.mIsShowThread ? " @" + Thread.currentThread() : "")
      .append(" >> ")
      .append(message);
    return builder.toString();
  }

  /**
   * Before init there is no instance to change, so this only emits an error with a stack trace on
   * the static path and the flag is lost.
   */
  public static void setDebug(boolean isDebug) {
    if (null == sInstance) {
      e(new RuntimeException("setDebug after init!"));
    } else {
      sInstance.mIsDebug = isDebug;
    }
  }

  public static Builder build() {
    return new Builder();
  }

  private static void staticLog(int priority, String tag, String msg, Throwable tr) {
    // With neither a message nor a throwable there is nothing to print, so the call is dropped.
    if (msg == null && tr == null) return;
    String useMsg = msg;
    // A throwable's stack trace goes after the message on a new line, or stands alone when the
    // message is null.
    if (tr != null) {
      if (msg == null) {
        useMsg = Log.getStackTraceString(tr);
      } else {
        useMsg = msg + "\n" + Log.getStackTraceString(tr);
      }
    }
    // No level filter here: every priority reaches Log.println, and the caller's tag is used as
    // the Android tag.
    Log.println(priority, TextUtils.isEmpty(tag) ? TAG : tag, useMsg);
  }

  private void log(int priority, String tag, String msg, Throwable tr) {
    if (msg == null && tr == null) return;
    String useMsg = msg;
    if (tr != null) {
      if (msg == null) {
        useMsg = Log.getStackTraceString(tr);
      } else {
        useMsg = msg + "\n" + Log.getStackTraceString(tr);
      }
    }
    // The prefix, with its stack capture, is built before the level check, so calls that end up
    // filtered still pay for it.
    String information = getInformation(tag, useMsg);
    // WARN, ERROR and ASSERT always pass; VERBOSE, DEBUG and INFO pass only in debug mode.
    if (mIsDebug || priority >= WARN) {
      Log.println(priority, mDefaultTag, information);
    }
  }

  /**
   * Each public method below makes the same null check on sInstance and hands its level, tag,
   * message and throwable to staticLog or log; the shorter forms pass null for whatever they lack.
   */
  public static void v(String log) {
    if (null == sInstance) {
      staticLog(VERBOSE, null, log, null);
    } else {
      sInstance.log(VERBOSE, null, log, null);
    }
  }

  public static void v(String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(VERBOSE, null, log, throwable);
    } else {
      sInstance.log(VERBOSE, null, log, throwable);
    }
  }

  public static void v(Throwable throwable) {
    if (null == sInstance) {
      staticLog(VERBOSE, null, null, throwable);
    } else {
      sInstance.log(VERBOSE, null, null, throwable);
    }
  }

  public static void d(String log) {
    if (null == sInstance) {
      staticLog(DEBUG, null, log, null);
    } else {
      sInstance.log(DEBUG, null, log, null);
    }
  }

  public static void d(String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(DEBUG, null, log, throwable);
    } else {
      sInstance.log(DEBUG, null, log, throwable);
    }
  }

  public static void d(Throwable throwable) {
    if (null == sInstance) {
      staticLog(DEBUG, null, null, throwable);
    } else {
      sInstance.log(DEBUG, null, null, throwable);
    }
  }

  public static void i(String log) {
    if (null == sInstance) {
      staticLog(INFO, null, log, null);
    } else {
      sInstance.log(INFO, null, log, null);
    }
  }

  public static void i(String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(INFO, null, log, throwable);
    } else {
      sInstance.log(INFO, null, log, throwable);
    }
  }

  public static void i(Throwable throwable) {
    if (null == sInstance) {
      staticLog(INFO, null, null, throwable);
    } else {
      sInstance.log(INFO, null, null, throwable);
    }
  }

  public static void w(String log) {
    if (null == sInstance) {
      staticLog(WARN, null, log, null);
    } else {
      sInstance.log(WARN, null, log, null);
    }
  }

  public static void w(String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(WARN, null, log, throwable);
    } else {
      sInstance.log(WARN, null, log, throwable);
    }
  }

  public static void w(Throwable throwable) {
    if (null == sInstance) {
      staticLog(WARN, null, null, throwable);
    } else {
      sInstance.log(WARN, null, null, throwable);
    }
  }

  public static void e(String log) {
    if (null == sInstance) {
      staticLog(ERROR, null, log, null);
    } else {
      sInstance.log(ERROR, null, log, null);
    }
  }

  public static void e(String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(ERROR, null, log, throwable);
    } else {
      sInstance.log(ERROR, null, log, throwable);
    }
  }

  public static void e(Throwable throwable) {
    if (null == sInstance) {
      staticLog(ERROR, null, null, throwable);
    } else {
      sInstance.log(ERROR, null, null, throwable);
    }
  }

  /**
   * The a methods log at ASSERT, the highest level, so on the instance path they pass the filter
   * even with debug off.
   */
  public static void a(String log) {
    if (null == sInstance) {
      staticLog(ASSERT, null, log, null);
    } else {
      sInstance.log(ASSERT, null, log, null);
    }
  }

  public static void a(String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(ASSERT, null, log, throwable);
    } else {
      sInstance.log(ASSERT, null, log, throwable);
    }
  }

  public static void a(Throwable throwable) {
    if (null == sInstance) {
      staticLog(ASSERT, null, null, throwable);
    } else {
      sInstance.log(ASSERT, null, null, throwable);
    }
  }

  /**
   * From here on the overloads take an explicit tag, which is the Android tag before init but only
   * the prefix label after it.
   */
  public static void v(String tag, String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(VERBOSE, tag, log, throwable);
    } else {
      sInstance.log(VERBOSE, tag, log, throwable);
    }
  }

  public static void d(String tag, String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(DEBUG, tag, log, throwable);
    } else {
      sInstance.log(DEBUG, tag, log, throwable);
    }
  }

  public static void i(String tag, String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(INFO, tag, log, throwable);
    } else {
      sInstance.log(INFO, tag, log, throwable);
    }
  }

  public static void w(String tag, String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(WARN, tag, log, throwable);
    } else {
      sInstance.log(WARN, tag, log, throwable);
    }
  }

  public static void e(String tag, String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(ERROR, tag, log, throwable);
    } else {
      sInstance.log(ERROR, tag, log, throwable);
    }
  }

  public static void a(String tag, String log, Throwable throwable) {
    if (null == sInstance) {
      staticLog(ASSERT, tag, log, throwable);
    } else {
      sInstance.log(ASSERT, tag, log, throwable);
    }
  }

  public static void v(String tag, String log) {
    if (null == sInstance) {
      staticLog(VERBOSE, tag, log, null);
    } else {
      sInstance.log(VERBOSE, tag, log, null);
    }
  }

  public static void d(String tag, String log) {
    if (null == sInstance) {
      staticLog(DEBUG, tag, log, null);
    } else {
      sInstance.log(DEBUG, tag, log, null);
    }
  }

  public static void i(String tag, String log) {
    if (null == sInstance) {
      staticLog(INFO, tag, log, null);
    } else {
      sInstance.log(INFO, tag, log, null);
    }
  }

  public static void w(String tag, String log) {
    if (null == sInstance) {
      staticLog(WARN, tag, log, null);
    } else {
      sInstance.log(WARN, tag, log, null);
    }
  }

  public static void e(String tag, String log) {
    if (null == sInstance) {
      staticLog(ERROR, tag, log, null);
    } else {
      sInstance.log(ERROR, tag, log, null);
    }
  }

  public static void a(String tag, String log) {
    if (null == sInstance) {
      staticLog(ASSERT, tag, log, null);
    } else {
      sInstance.log(ASSERT, tag, log, null);
    }
  }

  /**
   * Collects settings for the shared instance; nothing takes effect until init().
   */
  public static class Builder {

    private boolean mIsDebug      = false;

    private boolean mIsShowThread = false;

    /**
     * Left null unless set; null or empty means the instance keeps the default tag.
     */
    private String mDefaultTag;

    public Builder setDebug(boolean isDebug) {
      mIsDebug = isDebug;
      return this;
    }

    public Builder setDefaultTag(String defaultTag) {
      this.mDefaultTag = defaultTag;
      return this;
    }

    public Builder setShowThread(boolean showThread) {
      mIsShowThread = showThread;
      return this;
    }

    /**
     * Creates the instance from the builder's current values and replaces any earlier one; later
     * changes to this builder do not reach it.
     */
    public void init() {
      IMLog.sInstance = new IMLog(this);
    }

  }

}
