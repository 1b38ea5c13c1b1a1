/*
 * Each page owns its own child PageManager and a saved-state Bundle.
 */
package fragments;

import android.os.Bundle;

public final class Page {
    public final PageManager childManager = new PageManager();
    public Bundle savedState;
}
