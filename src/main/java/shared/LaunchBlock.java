/*
 * A Function2 block that Coroutines.launch can take. Kind 10 calls start on a Controller target,
 * other kinds do nothing, and each call returns Unit.
 */
package shared;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class LaunchBlock implements Function2<Object, Object, Object> {
    public final Object target;
    public final Continuation continuation;
    public final int kind;

    public LaunchBlock(Object target, Continuation continuation, int kind) {
        this.target = target;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        if (kind == 10) {
            ((control.Controller) target).start();
        }
        return Unit.INSTANCE;
    }
}
