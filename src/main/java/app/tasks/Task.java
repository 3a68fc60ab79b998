/*
 * Holds the one-shot outcome of an asynchronous operation, either a result or an exception, fixed
 * once set. The completed flag is checked and set under lock, so only the first completion wins.
 * After that the set methods throw IllegalStateException and the try methods return false.
 * Listeners are notified through the completion queue after the lock is released.
 */
package app.tasks;

import java.util.Objects;

public final class Task<TResult>
{
    public final Object lock = new Object();

    public final CompletionQueue<TResult> completionQueue = new CompletionQueue();

    public boolean completed;

    public TResult result;

    public Exception exception;

    public final void setException(Exception exception)
    {
        // Checked before locking, so a null exception fails without marking the task complete.
        Objects.requireNonNull(exception, "Exception must not be null");

        synchronized(this.lock)
        {
            checkState(!this.completed, "Task is already complete");

            this.completed = true;
            this.exception = exception;
        }

        this.completionQueue.dispatch(this);
    }

    public final boolean trySetException(Exception exception)
    {
        Objects.requireNonNull(exception, "Exception must not be null");

        synchronized(this.lock)
        {
            if(this.completed)
                return false;

            this.completed = true;
            this.exception = exception;
        }

        this.completionQueue.dispatch(this);

        return true;
    }

    public final void setResult(TResult result)
    {
        synchronized(this.lock)
        {
            checkState(!this.completed, "Task is already complete");

            this.completed = true;
            // A null result is accepted and still completes the task.
            this.result = result;
        }

        // Runs outside the lock, so listener code never holds the task lock.
        this.completionQueue.dispatch(this);
    }

    public final boolean trySetResult(TResult result)
    {
        synchronized(this.lock)
        {
            if(this.completed)
                return false;

            this.completed = true;
            this.result = result;
        }

        this.completionQueue.dispatch(this);

        return true;
    }

    private static void checkState(boolean state, String message)
    {
        if(!state)
        {
            throw new IllegalStateException(message);
        }
    }
}
