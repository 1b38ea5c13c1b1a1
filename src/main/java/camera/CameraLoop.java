/*
 * Each update runs at most the oldest queued frame; other threads may add frames because the queue
 * is concurrent.
 */
package camera;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class CameraLoop {
    public final Queue<Runnable> frames = new ConcurrentLinkedQueue<>();

    public void update() {
        Runnable frame = frames.poll();
        if (frame != null) {
            frame.run();
        }
    }
}
