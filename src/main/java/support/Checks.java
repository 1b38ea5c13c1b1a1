/*
 * verify always throws IllegalStateException and never returns normally.
 */
package support;

public final class Checks {
    private Checks() {
    }

    public static void verify() {
        throw new IllegalStateException("A listener is still registered");
    }
}
