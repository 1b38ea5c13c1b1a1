/*
 * A final ObserverOwner subclass that adds no members.
 */
package store;

public final class Registry extends shared.ObserverOwner {
}
