/*
 * Delivers a finished task to its queued completion listeners, with only one caller draining the
 * queue at a time. Here both fields are read and changed only under lock. Each listener is polled
 * while the lock is held but called after it is released, so no callback runs while holding the
 * lock.
 */
package app.tasks;

import java.util.Queue;

public final class CompletionQueue<TResult>
{
    public final Object lock = new Object();

    public Queue<OnCompleteListener<TResult>> listeners;

    public boolean dispatching;

    public final void dispatch(Task<TResult> task)
    {
        boolean startDispatch = false;

        synchronized(this.lock)
        {
            // The dispatching flag admits a single caller to the drain loop; a second caller
            // returns, and the running loop keeps polling until the queue is empty.
            if(this.listeners != null && !this.dispatching)
            {
                this.dispatching = true;
                startDispatch = true;
            }
        }

        if(!startDispatch)
        {
            return; // no listeners registered, or another caller is already dispatching
        }

        while(true)
        {// notify queued listeners until the queue is empty
            OnCompleteListener<TResult> listener;

            synchronized(this.lock)
            {
                listener = this.listeners.poll();

                if(listener == null)
                {
                    this.dispatching = false;
                    return;
                }
            }

            listener.onComplete(task);
        }
    }
}
