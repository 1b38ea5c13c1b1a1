/*
 * dispatch runs each listener in list order; adding a listener during dispatch throws
 * ConcurrentModificationException.
 */
package component;

import java.util.ArrayList;
import java.util.List;

public final class ComponentHost {
    public final List<Runnable> listeners = new ArrayList<>();

    public static void dispatch(ComponentHost host) {
        for (Runnable listener : host.listeners) {
            listener.run();
        }
    }
}
