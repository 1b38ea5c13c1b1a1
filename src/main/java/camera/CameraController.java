/*
 * Holds a camera controller's shared state: a Handler for scheduling, an executor, an
 * initialization state that starts at UNINITIALIZED, a shutdown future and the list of session
 * entries, with a lock object for callers to synchronize on.
 */
package camera;

import android.os.Handler;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class CameraController {
    public final Entries entries = new Entries();
    public final Object lock = new Object();
    public final Handler scheduler;
    public InitState state = InitState.UNINITIALIZED;
    public ListenableFuture<?> shutdownFuture;
    public final ExecutorService executor;

    public CameraController(Handler scheduler, ExecutorService executor) {
        this.scheduler = scheduler;
        this.executor = executor;
    }

    /**
     * shutdown lets tasks already submitted finish but refuses new ones; it does not wait for
     * them.
     */
    public static void shutdownExecutor(ExecutorService executor) {
        executor.shutdown();
    }

    // The SessionEntry items that sessions hold on this controller.
    public static final class Entries {
        public final List<Object> list = new ArrayList<>();
    }
}
