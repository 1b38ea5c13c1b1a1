/*
 * Holds a session's controller, context, cache, futures and lock. bind sets the controller and
 * context, and detach removes this session's entries from the controller.
 */
package tasks;

import android.content.Context;

import camera.CameraController;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.HashSet;

public final class CameraSession {
    public CameraController controller;
    public cache.ResourceCache cache;
    public HashSet<cache.CacheKey> keys;
    public final Object lock = new Object();
    public ListenableFuture<?> startFuture;
    public ListenableFuture<?> shutdownFuture;
    public final HashMap<Object, Object> h = new HashMap<>();
    public final HashSet<Object> i_2 = new HashSet<>();
    public Context context;

    public void detach() {
        // Call bind first, because a null controller throws. Entries match by identity, and any
        // item in the list that is not a SessionEntry fails the cast.
        controller.entries.list.removeIf(entry -> ((camera.SessionEntry) entry).session == this);
    }

    public void bind(CameraController cameraController, Context contextArg) {
        controller = cameraController;
        context = contextArg;
    }
}
