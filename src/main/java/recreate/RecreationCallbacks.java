/*
 * Tracks one activity by identity. After that activity is destroyed, the next pause posts a single
 * reflective stop to the front of the main queue, using the token that PostedAction kind 7 can
 * set.
 */
package recreate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Stops the activity being recreated once it was destroyed and pauses again, so it does not linger.
public final class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object token;
    private Activity activity;
    private boolean destroyed;
    private boolean stopQueued;

    public RecreationCallbacks(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity paused) {
        // Nothing happens until the tracked activity is destroyed and a token is set; stopQueued
        // limits the stop to one post.
        if (!destroyed || stopQueued || token == null) {
            return;
        }
        stopQueued = true;
        // Copying the token fixes the value seen at pause, even if the field changes before the
        // post runs.
        Object stopToken = token;
        ActivityRestarter.mainHandler.postAtFrontOfQueue(() -> {
            try {
                // The paused activity may be any activity; it only supplies the main-thread
                // object.
                Object mainThread = ActivityRestarter.mainThreadField.get(paused);
                // A missing handle throws NullPointerException, which the catch below also
                // swallows.
                if (ActivityRestarter.stopMethod != null) {
                    ActivityRestarter.stopMethod.invoke(mainThread, stopToken, false, "recreation");
                } else {
                    ActivityRestarter.stopMethodLegacy.invoke(mainThread, stopToken, false);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // The framework may already have stopped it.
            }
        });
    }

    @Override
    public void onActivityDestroyed(Activity destroyedActivity) {
        // The match is by identity only; clearing the reference stops this callback from holding
        // the destroyed activity.
        if (destroyedActivity == activity) {
            activity = null;
            destroyed = true;
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saving, Bundle outState) {
    }
}
