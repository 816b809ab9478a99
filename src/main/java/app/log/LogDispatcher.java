package app.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each log call to every planted printer. A tag given for one call is kept per thread until the
 * printers have read it through getTag(); without one, a printer works out its own (StackTraceLogger
 * uses the calling class).
 */
public final class LogDispatcher {
    private static final List<Printer> PRINTERS = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<String> EXPLICIT_TAG = new ThreadLocal<>();

    private LogDispatcher() {
    }

    public static void plant(Printer printer) {
        PRINTERS.add(printer);
    }

    public static int printerCount() {
        return PRINTERS.size();
    }

    public static void log(int priority, String tag, String message, Throwable error) {
        for (Printer printer : PRINTERS) {
            EXPLICIT_TAG.set(tag);
            printer.log(priority, printer.getTag(), message, error);
        }
        EXPLICIT_TAG.remove();
    }

    /**
     * A sink for log lines.
     */
    public abstract static class Printer {
        /**
         * The tag given for the call being printed, or null.
         */
        public String getTag() {
            String tag = EXPLICIT_TAG.get();
            EXPLICIT_TAG.remove();
            return tag;
        }

        public abstract void log(int priority, String tag, String message, Throwable error);
    }
}
