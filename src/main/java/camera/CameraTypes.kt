/*
 * Camera value types: the initialization states, thin wrappers whose close forwards to an Image or
 * ImageReader, a plane view, resolution details, a session entry and an unchecked wrapper for an
 * interrupted wait.
 */
package camera

import android.graphics.Rect
import android.media.Image
import android.media.ImageReader
import android.util.Size
import java.nio.ByteBuffer

enum class InitState { UNINITIALIZED, INITIALIZING, INITIALIZING_ERROR, INITIALIZED, SHUTDOWN }

class ImageProxy(private val image: Image) {
    fun close() = image.close()
}

class ImageReaderProxy(private val reader: ImageReader) {
    fun close() = reader.close()
}

interface PlaneProxy {
    fun rowStride(): Int

    fun pixelStride(): Int

    fun buffer(): ByteBuffer
}

data class ResolutionInfo(val size: Size, val rect: Rect, val rotation: Int)

class SessionEntry(@JvmField val session: Any?)

class WaitInterruptedException(cause: Throwable) : RuntimeException(cause)
