package a7

import androidx.concurrent.futures.CallbackToFutureAdapter

class d_2(private val kind: Int, private val target: Any?) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            11 -> {
                (target as camera.CameraController).e.looper.quit()
                completer.set(null)
            }
        }
        return null
    }
}
