package shared;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LaunchBlock implements r7.p_2 {
    public final Object target;
    public final Continuation continuation;
    public final int kind;

    public LaunchBlock(Object target, Continuation continuation, int kind) {
        this.target = target;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public Object e(Object scope, Object continuation) {
        if (kind == 10) {
            ((control.Controller) target).start();
        }
        return Unit.INSTANCE;
    }
}
