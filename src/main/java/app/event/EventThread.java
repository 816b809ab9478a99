/*
 * Runs tasks one at a time on a single worker thread that is created when needed and torn down
 * when idle. post counts pending tasks under the class lock and creates a single-thread executor
 * on demand; the executor's factory records its thread as the event thread. Each task's finally
 * block decrements the count and, at zero, shuts the executor down and clears both static
 * references. runOnEventThread runs the task inline when already on that thread.
 */
package app.event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventThread extends Thread
{
    //~ Static fields/initializers ---------------------------------------------

    public static final Logger logger = Logger.getLogger(EventThread.class.getName());
    public static final ThreadFactory threadFactory = new ThreadFactory()
    {
        @Override
        public Thread newThread(final Runnable runnable)
        {
            // The factory stores each thread it makes as the event thread, and copies the daemon
            // flag of the thread asking for it.
            setEventThread(new EventThread(runnable));
            getEventThread().setName("EventThread");
            getEventThread().setDaemon(Thread.currentThread().isDaemon());
            return getEventThread();
        }
    };

    /**
     * Count of tasks posted but not yet finished; post changes it only while holding the
     * EventThread.class lock.
     */
    public static int taskCount = 0;

    public static EventThread eventThread;
    public static ExecutorService executor;

    //~ Methods ----------------------------------------------------------------

    public static EventThread getEventThread()
    {
        return eventThread;
    }

    public static EventThread setEventThread(final EventThread eventThread)
    {
        return EventThread.eventThread = eventThread;
    }

    public static Logger getLogger()
    {
        return logger;
    }

    public static int getTaskCount()
    {
        return taskCount;
    }

    public static int decrementTaskCount()
    {
        // Postfix decrement returns the value before the decrement, e.g. it returns 1 while the
        // field becomes 0.
        return taskCount--;
    }

    public static ExecutorService getExecutor()
    {
        return executor;
    }

    public static ExecutorService setExecutor(final ExecutorService executor)
    {
        return EventThread.executor = executor;
    }

    /**
     * Runs the task right away when called on the event thread, otherwise posts it.
     */
    public static void runOnEventThread(Runnable runnable)
    {
        // Inline runs happen synchronously and leave taskCount unchanged.
        if (isEventThread())
        {
            runnable.run();
        }
        else
        {
            post(runnable);
        }
    }

    /**
     * Check if running on the event thread
     * @return true if the current thread is the event thread else <code>false</code>
     */
    public static boolean isEventThread()
    {
        return Thread.currentThread() == eventThread;
    }

    /**
     * Post the task to the event thread; the executor is shut down once no tasks are left.
     */
    public static void post(final Runnable runnable)
    {
        ExecutorService ex;
        synchronized (EventThread.class)
        {
            // Counting before capturing the executor keeps the count above zero until this task
            // finishes, so no other task's cleanup can shut ex down before execute below.
            taskCount++;

            if (executor == null)
            {
                executor = Executors.newSingleThreadExecutor(threadFactory);
            }

            ex = executor;
        }

        ex.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    runnable.run();
                }
                catch (Throwable e)
                {
                    getLogger().log(Level.SEVERE, "Task threw exception", e);
                    throw e;
                }
                finally
                {
                    synchronized (EventThread.class)
                    {
                        decrementTaskCount();

                        // E.g. post A, then post B: the count is 2; A ends and it drops to 1; B
                        // ends and it reaches 0, so the executor stops and the next post builds a
                        // new one and a new EventThread.
                        if (getTaskCount() == 0)
                        {
                            getExecutor().shutdown();
                            setExecutor(null);
                            setEventThread(null);
                        }
                    }
                }
            }
        });
    }

    //~ Constructors -----------------------------------------------------------

    public EventThread(final Runnable runnable)
    {
        super(runnable);
    }
}
