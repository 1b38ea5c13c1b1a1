/*
 * A single framePending flag for callers to set and clear.
 */
package render;

public final class FrameScheduler {
    public boolean framePending;
}
