/*
 * apply writes the stored value into the shared AtomicReference; applying again writes the same
 * value.
 */
package updates;

import java.util.concurrent.atomic.AtomicReference;

public final class PendingUpdate {
    public final AtomicReference<Object> target;
    public final Object value;

    public PendingUpdate(AtomicReference<Object> target, Object value) {
        this.target = target;
        this.value = value;
    }

    public void apply() {
        target.set(value);
    }
}
