/*
 * Minimal flow contracts plus an atomic state holder and a collector that can be cut off:
 * SafeCollector forwards emits until release and throws after it.
 */
package flow

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

interface Flow {
    fun collect(collector: FlowCollector, continuation: Continuation<Any?>): Any?
}

interface FlowCollector {
    fun emit(value: Any?, continuation: Continuation<Any?>): Any?
}

object StateFlows {
    fun of(initial: Any?) = MutableStateFlow(initial)
}

// A state that keeps null as the NullMarker.VALUE marker.
class MutableStateFlow(initial: Any?) {
    /**
     * AtomicReference compares by identity, so null is stored as the marker; this lets
     * compareAndSet(null, x) match an empty state, and value() turns the marker back into null.
     */
    private val state = AtomicReference(initial ?: NullMarker.VALUE)

    fun value(): Any? = state.get().takeIf { it !== NullMarker.VALUE }

    /**
     * For example, of(null).compareAndSet(null, "a") succeeds and value() then returns "a", while
     * an expected object that is equal but distinct fails.
     */
    fun compareAndSet(expect: Any?, update: Any?): Boolean =
        state.compareAndSet(expect ?: NullMarker.VALUE, update ?: NullMarker.VALUE)
}

@Suppress("UNUSED_PARAMETER")
class SafeCollector(collector: FlowCollector, context: CoroutineContext) : FlowCollector {
    private var collector: FlowCollector? = collector

    override fun emit(value: Any?, continuation: Continuation<Any?>): Any? =
        checkNotNull(collector) { "Flow collector was released" }.emit(value, continuation)

    fun release() {
        collector = null
    }
}

object NullMarker {
    @JvmField val VALUE = Any()
}
