/*
 * Owns one StateRestorer, created with the manager.
 */
package fragments;

public final class PageManager {
    public final StateRestorer stateRestorer = new StateRestorer();
}
