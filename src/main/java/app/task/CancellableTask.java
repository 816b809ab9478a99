/*
 * Contract for work that is bound to a Task through attach and can be cancelled.
 */
package app.task;

public interface CancellableTask<TResult> {
   void attach(Task<TResult> task);

   void cancel();
}
