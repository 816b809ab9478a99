/*
 * Abstract handle for an asynchronous result of type TResult; it declares no members.
 */
package app.task;

public abstract class Task<TResult> {
}
