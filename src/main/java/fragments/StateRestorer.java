/*
 * restore keeps a reference to the given Bundle and replaces any earlier one.
 */
package fragments;

import android.os.Bundle;

public final class StateRestorer {
    public Bundle restored;

    public void restore(Bundle state) {
        restored = state;
    }
}
