/*
 * An insertion-ordered map of Subscription values, so iteration follows the order in which keys
 * were added.
 */
package collections;

import java.util.LinkedHashMap;

public final class ObserverMap extends LinkedHashMap<Object, observe.Subscription> {
}
