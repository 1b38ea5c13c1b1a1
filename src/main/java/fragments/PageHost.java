/*
 * Holds a mutable list of listeners typed only as Object.
 */
package fragments;

import java.util.ArrayList;
import java.util.List;

public final class PageHost {
    public final List<Object> listeners = new ArrayList<>();
}
