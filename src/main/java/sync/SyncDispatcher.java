/*
 * A ChangeDispatcher subclass that only passes its listener to the parent.
 */
package sync;

public final class SyncDispatcher extends observe.ChangeDispatcher {
    public SyncDispatcher(Runnable listener) {
        super(listener);
    }
}
