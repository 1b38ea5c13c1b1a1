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
    public final Object b = new Object();
    public ListenableFuture<?> d;
    public ListenableFuture<?> e;
    public final HashMap<Object, Object> h = new HashMap<>();
    public final HashSet<Object> i_2 = new HashSet<>();
    public Context context;

    public void detach() {
        controller.n.n.removeIf(entry -> ((n0.i0_2) entry).a == this);
    }

    public void k(CameraController cameraController, Context contextArg) {
        controller = cameraController;
        context = contextArg;
    }
}
