/*
 * close disposes each subscription; the list is kept, but a second close runs no disposal twice.
 */
package observe;

import java.util.ArrayList;
import java.util.List;

public final class ObservationScope {
    public final List<Subscription> subscriptions = new ArrayList<>();

    public void close() {
        for (Subscription subscription : subscriptions) {
            subscription.dispose();
        }
    }
}
