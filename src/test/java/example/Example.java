/*
 * Runs two items through a SerialExecutor on a two-thread pool, waits for both, then shuts the
 * pool down through Task kind 8 and prints whether it terminated. Then it updates a MemoryStore
 * twice through a kind 0 FlexibleHolder and prints each stored value and the final state.
 */
package example;

import app.fileselector.FlexibleHolder;
import datastore.MemoryStore;
import executors.SerialExecutor;
import tasks.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class Example {
    public static void main(String[] args) throws InterruptedException {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        SerialExecutor serial = new SerialExecutor(pool);
        CountDownLatch done = new CountDownLatch(2);
        for (String item : new String[]{"first", "second"}) {
            serial.execute(() -> {
                System.out.println("ran " + item + " queued item");
                done.countDown();
            });
        }
        // Waits at most five seconds for both queued items before the pool is shut down.
        done.await(5, TimeUnit.SECONDS);
        // Kind 8 shuts the pool down, so the next line can report whether it has terminated.
        new Task(8, pool).run();
        System.out.println("executor shut down: " + pool.isTerminated());

        MemoryStore store = new MemoryStore();
        FlexibleHolder dataStore = new FlexibleHolder(0, store);
        coroutines.SuspendBlock block = new coroutines.SuspendBlock() {
        };
        for (int i = 0; i < 2; i++) {
            // A missing value becomes 1 and an existing one grows by one, so this prints 1 and
            // then 2.
            Object stored = dataStore.updateData((data, continuation) -> data == null ? 1 : (Integer) data + 1, block);
            System.out.println("stored value: " + stored);
        }
        // After the two updates the store's state is Data with value 2 at version 2.
        datastore.Data state = (datastore.Data) store.state.currentState();
        System.out.println("currentState(): value " + state.value + ", version " + state.version);
    }
}
