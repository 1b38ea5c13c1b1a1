/*
 * Java-callable helpers for cancelling a scope and for launching a block in a fresh scope.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import kotlin.jvm.functions.Function2;

public final class Coroutines {
    private Coroutines() {
    }

    public static void cancel(CoroutineScope scope) {
        // Cancels the scope's Job with no cause; a scope without a Job throws
        // IllegalStateException.
        CoroutineScopeKt.cancel(scope, null);
    }

    public static Job launch(CoroutineContext context, Function2 block) {
        // CoroutineScope adds a Job when the context lacks one, and DEFAULT start schedules the
        // block right away.
        return BuildersKt.launch(CoroutineScopeKt.CoroutineScope(context), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, block);
    }
}
