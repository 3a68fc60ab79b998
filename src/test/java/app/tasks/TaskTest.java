/*
 * Tests Task's completion rules by reading its package-visible fields directly: the completion
 * queue's listeners, result, exception and completed. It covers listener calls during completion,
 * refusal of a second completion and refusal of a null exception.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskTest {

    /**
     * fail throws an AssertionError, which is not a RuntimeException, so a call that does not
     * throw escapes the catch and fails the test. Otherwise the thrown message must match exactly.
     */
    static void assertRefused(Runnable call, String message) {
        try {
            call.run();
            fail("not refused");
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void taskCompletesOnceAndCallsEachQueuedListenerOnce() {
        Task<String> task = new TaskCompletionSource<String>().task;
        List<Task<String>> calls = new ArrayList<>();
        // The listener deque is set before completion so that setResult finds both listeners when
        // it drains the queue.
        task.completionQueue.listeners = new ArrayDeque<>();
        task.completionQueue.listeners.add(calls::add);
        task.completionQueue.listeners.add(t -> {
            calls.add(t);
            // A listener queued while draining is still called.
            t.completionQueue.listeners.add(calls::add);
        });
        task.setResult("done");
        // There are three calls, each with the task itself: the two queued listeners plus the one
        // added while the queue was draining.
        assertEquals(List.of(task, task, task), calls);
        assertEquals("done", task.result);

        // After completion the set methods throw and the trySet methods return false. Neither kind
        // changes result or exception or calls listeners again, so the count stays 3.
        assertRefused(() -> task.setResult("again"), "Task is already complete");
        assertRefused(() -> task.setException(new Exception()), "Task is already complete");
        assertFalse(task.trySetResult("again"));
        assertFalse(task.trySetException(new Exception()));
        assertEquals(3, calls.size());
        assertEquals("done", task.result);
        assertNull(task.exception);
    }

    @Test
    public void exceptionCompletesAndNullIsRefused() {
        Task<String> task = new Task<>();
        // Both forms refuse a null exception before completing, which is why completed is still
        // false afterwards.
        assertRefused(() -> task.setException(null), "Exception must not be null");
        assertRefused(() -> task.trySetException(null), "Exception must not be null");
        assertFalse(task.completed);
        Exception failure = new Exception("failed");
        // trySetException completes the task with the exception kept as the same instance, and
        // result stays null.
        assertTrue(task.trySetException(failure));
        assertTrue(task.completed);
        assertFalse(task.trySetResult("late"));
        assertSame(failure, task.exception);
        assertNull(task.result);
    }
}
