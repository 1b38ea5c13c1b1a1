package g8

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

@Suppress("UNUSED_PARAMETER")
class r_2(collector: f8.h_2, context: CoroutineContext) : f8.h_2 {
    private var collector: f8.h_2? = collector

    override fun a(value: Any?, continuation: Continuation<Any?>): Any? =
        checkNotNull(collector) { "Flow collector was released" }.a(value, continuation)

    fun n() {
        collector = null
    }
}

object c_2 {
    @JvmField val b = Any()
}
