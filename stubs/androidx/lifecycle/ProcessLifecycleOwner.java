// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (an AAR): the started and resumed
// counts, the pause and stop flags, and the registry that Task kind 1 sends events to.
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
