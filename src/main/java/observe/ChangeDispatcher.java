/*
 * dispatch runs the listener once per request. It clears the flag first, so a request made during
 * the run waits for the next dispatch.
 */
package observe;

public class ChangeDispatcher {
    public boolean requested;
    public final Runnable listener;

    public ChangeDispatcher(Runnable listener) {
        this.listener = listener;
    }

    public void dispatch() {
        if (requested) {
            requested = false;
            listener.run();
        }
    }
}
