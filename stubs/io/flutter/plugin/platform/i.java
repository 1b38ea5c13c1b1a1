// Stand-in for the Flutter engine's platform class that Task kind 18 calls: it keeps the last value.
package io.flutter.plugin.platform;

public class i {
    public boolean last;

    public void d(boolean value) {
        last = value;
    }
}
