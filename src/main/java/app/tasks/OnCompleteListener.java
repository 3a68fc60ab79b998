/*
 * Callback that receives a task once it has finished.
 */
package app.tasks;

public interface OnCompleteListener<TResult>
{
    void onComplete(Task<TResult> task);
}
