/*
 * Future helpers: ImmediateFuture is complete from creation and returns its result without
 * blocking. Given kind 11, FutureResolver quits the controller's scheduler looper and completes
 * the adapter's future with null.
 */
package camera

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ImmediateFuture(private val result: Any?) : ListenableFuture<Any?> {
    /**
     * The future is already done, so the listener goes to its executor at once.
     */
    override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)

    override fun cancel(mayInterruptIfRunning: Boolean) = false

    override fun isCancelled() = false

    override fun isDone() = true

    override fun get() = result

    override fun get(timeout: Long, unit: TimeUnit) = result

    companion object {
        @JvmField val NULL_FUTURE = ImmediateFuture(null)
    }
}

interface FutureCallback {
    fun onSuccess(result: Any?)

    fun onFailure(t: Throwable)
}

class FutureResolver(private val kind: Int, private val target: Any?) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // Any other kind leaves the completer unset here.
        when (kind) {
            11 -> {
                (target as CameraController).scheduler.looper.quit()
                completer.set(null)
            }
        }
        return null
    }
}
