/*
 * Derives a logcat tag from the calling class and appends the caller's file and line to each
 * message by walking the current stack trace, then prints to logcat in chunks. getTag and
 * formatWithLocation work as a pair. When the parent supplies a tag, getTag sets skipCallerFrame
 * so the next formatWithLocation looks one frame shallower, and formatWithLocation clears the flag
 * again. When the stack is too short for the fixed depth, both fall back to the first frame
 * outside this class and LogHelper.
 */
package app.log;

import android.util.Log;

import app.util.LogHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StackTraceLogger extends LogDispatcher.Printer {
    /**
     * Set by getTag and consumed by the next formatWithLocation; it carries state between those
     * two calls on the same instance.
     */
    public boolean skipCallerFrame = false;
    public static final Pattern ANONYMOUS_CLASS_PATTERN = Pattern.compile("(\\$\\d+)+$");

    public int getStackDepth() {
        return 6;
    }

    @Override
    public String getTag() {
        String tag = super.getTag();
        if (tag != null) {
            skipCallerFrame = true;
            return tag;
        }
        boolean hasData = true;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        // Index 6 is fixed here rather than taken from getStackDepth, so overriding that method
        // changes only formatWithLocation.
        int stackIndex = 6;
        // short stack: use the first frame outside the logging classes
        if (stackTrace.length <= stackIndex) {
            stackIndex = 0;
            while (true) {
                if (stackIndex < stackTrace.length) {
                    String className = stackTrace[stackIndex].getClassName();
                    if (className.equals(StackTraceLogger.class.getName())
                            || className.equals(LogHelper.class.getName())) {
                        stackIndex++;
                    } else {
                        break;
                    }
                } else {
                    hasData = false;
                    break;
                }
            }
        }
        if (!hasData) {
            // If every frame belongs to this class or LogHelper, the tag falls back to Logger.
            return "Logger";
        }
        return getSimpleClassName(stackTrace[stackIndex]);
    }

    @Override
    public void log(int level, String tag, String content, Throwable error) {
        printLog(level, tag, formatWithLocation(content), error);
    }

    public String formatWithLocation(String content) {
        // With the default depth of 6, a tag supplied by the parent lowers this to 5 for just this
        // call.
        int depth = (skipCallerFrame ? getStackDepth() - 1 : getStackDepth());
        skipCallerFrame = false;
        boolean hasData = true;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace.length <= depth) {
            depth = 0;
            while (true) {
                if (depth < stackTrace.length) {
                    String className = stackTrace[depth].getClassName();
                    if (className.equals(StackTraceLogger.class.getName())
                            || className.equals(LogHelper.class.getName())) {
                        depth++;
                    } else {
                        break;
                    }
                } else {
                    hasData = false;
                    break;
                }
            }
        }
        if (!hasData) {
            // When no frame qualifies, the result is an empty string rather than the bare content.
            return "";
        }
        StackTraceElement element = stackTrace[depth];
        return content +
                " (" +
                element.getFileName() +
                ":" +
                element.getLineNumber() +
                ")";
    }

    public String getSimpleClassName(StackTraceElement stackTraceElement) {
        String tag = stackTraceElement.getClassName();
        Matcher m = ANONYMOUS_CLASS_PATTERN.matcher(tag);
        // Only trailing numeric groups are removed: com.a.Foo$1$2 becomes Foo, while Outer$Inner
        // keeps its dollar part.
        if (m.find()) {
            tag = m.replaceAll("");
        }
        tag = tag.substring(tag.lastIndexOf('.') + 1);
        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        }
        return tag;
    }

    public final void printLog(int level, String tag, String content, Throwable error) {
        // Shorter messages go to logcat in one call; ASSERT goes through Log.wtf instead of
        // println.
        if (content.length() < 4000) {
            if (level == Log.ASSERT) {
                Log.wtf(tag, content);
            } else {
                Log.println(level, tag, content);
            }
            return;
        }

        // split long messages at line breaks into chunks of at most 4000 characters
        int i = 0;
        int length = content.length();
        while (i < length) {
            int c = content.indexOf('\n', i);
            if (c == -1) {
                c = length;
            }
            // Each line is cut into pieces of at most 4000 characters. A 9000-character line with
            // no break prints 0–4000, 4000–8000 and 8000–9000, and then i steps past the end. An
            // empty line still prints one empty piece.
            do {
                int end = Math.min(c, i + 4000);
                String sub = content.substring(i, end);
                if (level == Log.ASSERT) {
                    Log.wtf(tag, sub);
                } else {
                    Log.println(level, tag, sub);
                }
                i = end;
            } while (i < c);

            // Skips the newline itself so it never starts the next piece.
            i = i + 1;
        }
    }
}
