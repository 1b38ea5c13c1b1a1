// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (an AAR): the started and resumed
// counts, the pause and stop flags, and the registry that Task kind 1 sends events to.
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    public int U;
    public int V;
    public boolean W;
    public boolean X;
    public final LifecycleRegistry Z = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return Z;
    }
}
