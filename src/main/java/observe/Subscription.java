/*
 * dispose nulls the disposal before running it, so repeated or re-entrant calls run nothing.
 */
package observe;

public final class Subscription {
    private Runnable disposal;

    public Subscription(Runnable disposal) {
        this.disposal = disposal;
    }

    public void dispose() {
        Runnable pending = disposal;
        disposal = null;
        if (pending != null) {
            pending.run();
        }
    }
}
