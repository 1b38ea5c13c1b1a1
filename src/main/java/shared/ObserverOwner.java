/*
 * A base class exposing a mutable ObserverMap field, null until set.
 */
package shared;

import collections.ObserverMap;

public class ObserverOwner {
    public ObserverMap observers;
}
