package camera;

import android.os.Handler;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class CameraController {
    public final Entries n = new Entries();
    public final Object b = new Object();
    public final Handler e;
    public h0.w_2 p = h0.w_2.UNINITIALIZED;
    public ListenableFuture<?> q;
    public final ExecutorService r;

    public CameraController(Handler scheduler, ExecutorService executor) {
        e = scheduler;
        r = executor;
    }

    public static void a(ExecutorService executor) {
        executor.shutdown();
    }

    // The n0.i0_2 entries that sessions hold on this controller.
    public static final class Entries {
        public final List<Object> n = new ArrayList<>();
    }
}
