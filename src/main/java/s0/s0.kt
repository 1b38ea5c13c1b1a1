package s0

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class h_2(private val result: Any?) : ListenableFuture<Any?> {
    override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)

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
