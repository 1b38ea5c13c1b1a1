package f8

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation

interface g_2 {
    fun i(collector: h_2, continuation: Continuation<Any?>): Any?
}

interface h_2 {
    fun a(value: Any?, continuation: Continuation<Any?>): Any?
}

object h0_2 {
    fun b(initial: Any?) = r0_2(initial)
}

// A state that keeps null as the g8.c_2.b marker.
class r0_2(initial: Any?) {
    private val state = AtomicReference(initial ?: g8.c_2.b)

    fun f(): Any? = state.get().takeIf { it !== g8.c_2.b }

    fun j(expect: Any?, update: Any?): Boolean = state.compareAndSet(expect ?: g8.c_2.b, update ?: g8.c_2.b)
}
