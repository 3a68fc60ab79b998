/*
 * Pairs a producer with a new Task that it completes later.
 */
package app.tasks;

public class TaskCompletionSource<TResult>
{
    public final Task<TResult> task = new Task();

}
