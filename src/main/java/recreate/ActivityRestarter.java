/*
 * Resolves every handle once, when the class loads, through two helpers that make each member
 * accessible and catch any Throwable. A failed lookup therefore never stops class initialization.
 */
package recreate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

// Reflection handles into the framework for relaunching an activity below API 28; null when absent.
public final class ActivityRestarter {
    /**
     * Posts through this handler run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Field tokenField = field("mToken");
    public static final Field mainThreadField = field("mMainThread");
    /**
     * Two stop signatures are looked up, one taking a reason String and one without;
     * RecreationCallbacks uses the first when it is present.
     */
    public static final Method stopMethod = method("performStopActivity", IBinder.class, boolean.class, String.class);
    public static final Method stopMethodLegacy = method("performStopActivity", IBinder.class, boolean.class);
    /**
     * The relaunch method is looked up only on SDK 26 and 27 and is null on every other level.
     */
    public static final Method relaunchMethod = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27
            ? method("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class)
            : null;

    private ActivityRestarter() {
    }

    private static Field field(String name) {
        try {
            // getDeclaredField searches Activity itself, not its superclasses.
            Field found = Activity.class.getDeclaredField(name);
            found.setAccessible(true);
            return found;
        } catch (Throwable e) {
            return null;
        }
    }

    private static Method method(String name, Class<?>... parameters) {
        try {
            Method found = Class.forName("android.app.ActivityThread").getDeclaredMethod(name, parameters);
            found.setAccessible(true);
            return found;
        } catch (Throwable e) {
            return null;
        }
    }
}
