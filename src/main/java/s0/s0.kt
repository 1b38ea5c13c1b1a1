package s0

import java.util.concurrent.TimeUnit

class h_2(private val result: Any?) : c5.a_2 {
    override fun cancel(mayInterruptIfRunning: Boolean) = false

    override fun isCancelled() = false

    override fun isDone() = true

    override fun get() = result

    override fun get(timeout: Long, unit: TimeUnit) = result

    companion object {
        @JvmField val W = h_2(null)
    }
}

interface c_2 {
    fun d(result: Any?)

    fun f(t: Throwable)
}
