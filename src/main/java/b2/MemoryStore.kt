package b2

import app.fileselector.FlexibleHolder
import kotlin.coroutines.Continuation

// A DataStore kept in memory: each update stores the transformed data under the next version.
class MemoryStore : h_2, f8.g_2 {
    @JvmField val state = FlexibleHolder(5)

    override fun c(transform: Function2<Any?, Any?, Any?>, continuation: j7.i): Any? {
        val current = state.currentState()
        val updated = transform.invoke((current as? d_2)?.value, continuation)
        state.tryUpdate(d_2(updated, current.a + 1))
        return updated
    }

    override fun g(): f8.g_2 = this

    override fun i(collector: f8.h_2, continuation: Continuation<Any?>): Any? =
        collector.a((state.currentState() as? d_2)?.value, continuation)
}
