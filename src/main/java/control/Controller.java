/*
 * start sets a volatile flag, so other threads see started once it is set.
 */
package control;

public final class Controller {
    public volatile boolean started;

    public void start() {
        started = true;
    }
}
