/*
 * A base class exposing a mutable CoroutineScope field, null until assigned.
 */
package shared;

import kotlinx.coroutines.CoroutineScope;

public class ScopeOwner {
    public CoroutineScope scope;
}
