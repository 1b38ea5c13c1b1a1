/*
 * A final ScopeOwner subclass that adds nothing.
 */
package shared;

public final class ScopedEffect extends ScopeOwner {
}
