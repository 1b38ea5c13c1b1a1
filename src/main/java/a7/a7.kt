package a7

import java.util.concurrent.CompletableFuture

class d_2(private val kind: Int, private val target: Any?) {
    fun a(future: CompletableFuture<Any?>) {
        when (kind) {
            11 -> {
                (target as camera.CameraController).e.looper.quit()
                future.complete(null)
            }
        }
    }
}
