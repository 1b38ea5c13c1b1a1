/*
 * Wraps another Executor: each execute adds the runnable to a concurrent queue, then hands the
 * backing executor a new Task built with kind 19 and this instance.
 */
package executors;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import tasks.Task;

public final class SerialExecutor implements Executor {
    public final Executor executor;
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean running = new AtomicBoolean();

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable runnable) {
        // Adding first means the runnable is already queued when the Task is submitted.
        queue.add(runnable);
        executor.execute(new Task(19, this));
    }
}
