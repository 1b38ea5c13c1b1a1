/*
 * Runs one of three actions picked by kind, with first and second as operands: setting a
 * RecreationCallbacks token, unregistering Application lifecycle callbacks, or running a Runnable
 * and then counting down a latch.
 */
package actions;

import android.app.Application;

import java.util.concurrent.CountDownLatch;

public final class PostedAction implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public PostedAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                ((recreate.RecreationCallbacks) first).token = second;
                return;
            case 8:
                ((Application) first).unregisterActivityLifecycleCallbacks(
                        (Application.ActivityLifecycleCallbacks) second);
                return;
            // The countdown follows the run, so a thread waiting on the latch wakes after the work
            // ends; if run throws, the latch keeps its count.
            case 23:
                ((Runnable) first).run();
                ((CountDownLatch) second).countDown();
        }
    }
}
