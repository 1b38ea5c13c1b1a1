/*
 * Keeps a lock, the active request and a pending Releasable; release simply calls release on its
 * argument.
 */
package camera;

public final class CaptureSession {
    public final Object lock = new Object();
    public Object activeRequest;
    public Releasable pendingRelease;

    public void release(Releasable releasable) {
        releasable.release();
    }
}
