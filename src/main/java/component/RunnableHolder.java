/*
 * Holds one mutable Runnable reference for other code to set and run.
 */
package component;

public final class RunnableHolder {
    public Runnable pending;
}
