package h0

import android.graphics.Rect
import android.media.Image
import android.media.ImageReader
import android.util.Size
import java.nio.ByteBuffer

enum class w_2 { UNINITIALIZED, INITIALIZING, INITIALIZING_ERROR, INITIALIZED, SHUTDOWN }

class d1_2(private val image: Image) {
    fun close() = image.close()
}

class q0_2(private val reader: ImageReader) {
    fun close() = reader.close()
}

interface c1_2 {
    fun a(): Int

    fun b(): Int

    fun e(): ByteBuffer
}

data class g_2(val size: Size, val rect: Rect, val rotation: Int)
