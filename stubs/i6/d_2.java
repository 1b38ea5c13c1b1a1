// Stand-in for the Flutter engine's activity binding: it holds the activity and hands each activity
// result to the listeners that plugins added.
package i6;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import java.util.ArrayList;
import java.util.List;

public class d_2 implements p6.b_2 {
    public final Activity a;
    private final List<ActivityResultListener> listeners = new ArrayList<>();

    public d_2(Activity activity) {
        a = activity;
    }

    public void a(ActivityResultListener listener) {
        listeners.add(listener);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (ActivityResultListener listener : new ArrayList<>(listeners)) {
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }
}
