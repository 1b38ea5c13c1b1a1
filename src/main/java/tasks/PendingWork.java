/*
 * flush copies the queue and then clears it, so work added while flushing waits for the next
 * flush.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;

public final class PendingWork {
    public final List<Runnable> queue = new ArrayList<>();

    public void flush() {
        List<Runnable> work = new ArrayList<>(queue);
        queue.clear();
        for (Runnable runnable : work) {
            runnable.run();
        }
    }
}
