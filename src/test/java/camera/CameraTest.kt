package camera

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Size
import app.fileselector.FlexibleHolder
import cache.CacheEntry
import cache.CacheKey
import cache.ResourceCache
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tasks.CameraSession
import tasks.Task

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val scheduler = HandlerThread("scheduler").apply { start() }
    private val controller = CameraController(Handler(scheduler.looper), Executors.newSingleThreadExecutor())
    private val cache = ResourceCache()
    private val keys = (1..3).map { CacheKey("k$it") }

    private fun session(): CameraSession {
        val session = CameraSession()
        session.k(controller, null)
        session.cache = cache
        keys.forEach { cache.entries[it] = CacheEntry() }
        controller.n.n.addAll(listOf(n0.i0_2(session), n0.i0_2("other")))
        session.h["use case"] = 1
        session.i_2.add("camera")
        session.d = s0.h_2.W
        return session
    }

    private fun released() = keys.filter { cache.entries[it]!!.released }

    @Test
    fun releaseTaskReleasesTheSessionsKeysAfterDetaching() {
        val session = session()
        val idle = CameraSession()
        idle.cache = cache
        Task(9, idle).run()
        assertEquals(emptyList<CacheKey>(), released())

        session.keys = hashSetOf(keys[0], CacheKey("missing"))
        Task(9, session).run()
        assertEquals(listOf(keys[0]), released())
        assertEquals(listOf("other"), controller.n.n.map { (it as n0.i0_2).a })

        session.keys = null
        Task(9, session).run()
        assertEquals(keys, released())
    }

    @Test
    fun captureReleasesPendingOnceAndLoopRunsOnePass() {
        val capture = CaptureSession()
        val entry = CacheEntry()
        capture.activeRequest = Any()
        capture.pendingRelease = entry
        Task(15, capture).run()
        assertTrue(entry.released)
        assertNull(capture.activeRequest)
        assertNull(capture.pendingRelease)

        val loop = CameraLoop()
        val frames = ArrayList<Int>()
        loop.frames.addAll(listOf(Runnable { frames.add(1) }, Runnable { frames.add(2) }))
        Task(16, loop).run()
        assertEquals(listOf(1), frames)
    }

    private fun shutDown(session: CameraSession): Any? {
        FlexibleHolder(12, session).f(RuntimeException())
        assertTrue(session.controller == null && session.d == null && session.h.isEmpty() && session.i_2.isEmpty())
        assertTrue(controller.n.n.none { (it as n0.i0_2).a == session })
        return session.e
    }

    @Test
    fun shutdownFollowsTheControllerState() {
        assertSame(s0.h_2.W, shutDown(session()))
        assertEquals(h0.w_2.SHUTDOWN, controller.p)
        assertNull(controller.q)

        controller.p = h0.w_2.INITIALIZING
        assertThrows(IllegalStateException::class.java) { FlexibleHolder(12, session()).f(RuntimeException()) }

        controller.p = h0.w_2.INITIALIZED
        val future = shutDown(session()) as com.google.common.util.concurrent.ListenableFuture<*>
        assertNull(future.get())
        assertTrue(controller.r.isShutdown)
        scheduler.join(5000)
        assertFalse(scheduler.isAlive)
        assertSame(future, shutDown(session()))
    }

    @Test
    fun shutdownFromAnotherThreadRunsTheReleaseOnTheMainThread() {
        val session = session()
        session.keys = null
        val worker = Thread { FlexibleHolder(12, session).f(RuntimeException()) }
        worker.start()
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            worker.join(10)
        }
        assertSame(s0.h_2.W, session.e)
        assertEquals(keys, released())
    }

    @Test
    fun closersPlanesAndValuesActThroughTheHolder() {
        val reader = ImageReader.newInstance(4, 4, ImageFormat.YUV_420_888, 1)
        val frame = { reader.surface.unlockCanvasAndPost(reader.surface.lockCanvas(null)) }
        frame()
        FlexibleHolder(24, h0.d1_2(reader.acquireLatestImage())).f(RuntimeException())
        frame()
        reader.acquireLatestImage()
        FlexibleHolder(25, h0.q0_2(reader)).f(RuntimeException())
        assertThrows(IllegalStateException::class.java) { reader.acquireLatestImage() }

        var ran = 0
        val action = object : Runnable { override fun run() { ran++ } }
        FlexibleHolder(3, action).d(null)
        FlexibleHolder(24, action).d(null)
        assertEquals(1, ran)

        val proxy = FlexibleHolder(0, plane)
        assertEquals(listOf(8, 2, planeBytes), listOf(proxy.a(), proxy.b(), proxy.e()))

        val value = h0.g_2(Size(4, 3), Rect(0, 0, 4, 3), 90)
        val holder = FlexibleHolder(Size(4, 3), Rect(0, 0, 4, 3), 90)
        assertEquals(FlexibleHolder(Size(4, 3), Rect(0, 0, 4, 3), 90), holder)
        assertEquals(value.hashCode(), holder.hashCode())
        assertEquals(value.toString(), holder.toString())
    }

    private val planeBytes = ByteBuffer.allocate(32)
    private val plane: Image.Plane = object : Image.Plane() {
        override fun getRowStride() = 8
        override fun getPixelStride() = 2
        override fun getBuffer(): ByteBuffer = planeBytes
    }
}
