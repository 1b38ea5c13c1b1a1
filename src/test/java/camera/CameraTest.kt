/*
 * Drives camera session release and shutdown through Task and FlexibleHolder in Robolectric. Each
 * session() call registers three cache keys and adds this session plus an "other" entry to the
 * controller's list. Task kind 9 releases the session's cached keys, or all of them when keys is
 * null, and detaches its entry. A kind 12 failure callback clears the session, and its outcome
 * depends on the controller's state: a null future, an exception, or a real future once the
 * executor and scheduler thread are shut down. Further tests cover image and reader closers,
 * runnable callbacks, plane forwarding and the resolution value type.
 */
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
    /**
     * Started at construction so its looper exists for the controller's Handler; the INITIALIZED
     * shutdown later ends this thread.
     */
    private val scheduler = HandlerThread("scheduler").apply { start() }
    private val controller = CameraController(Handler(scheduler.looper), Executors.newSingleThreadExecutor())
    private val cache = ResourceCache()
    /**
     * Three keys, "k1" to "k3", registered in the shared cache by every session() call.
     */
    private val keys = (1..3).map { CacheKey("k$it") }

    /**
     * Each call gives a session bound to the shared controller, with a ready NULL_FUTURE as its
     * start future and with the fields that shutDown later expects cleared already filled.
     */
    private fun session(): CameraSession {
        val session = CameraSession()
        session.bind(controller, null)
        session.cache = cache
        // Each call puts a fresh CacheEntry under every key, so released() only reflects releases
        // since the latest session().
        keys.forEach { cache.entries[it] = CacheEntry() }
        controller.entries.list.addAll(listOf(SessionEntry(session), SessionEntry("other")))
        session.h["use case"] = 1
        session.i_2.add("camera")
        session.startFuture = ImmediateFuture.NULL_FUTURE
        return session
    }

    /**
     * Lists the keys whose current entry was released, in key order.
     */
    private fun released() = keys.filter { cache.entries[it]!!.released }

    @Test
    fun releaseTaskReleasesTheSessionsKeysAfterDetaching() {
        val session = session()
        val idle = CameraSession()
        idle.cache = cache
        // A session that was never given keys releases nothing from the cache.
        Task(9, idle).run()
        assertEquals(emptyList<CacheKey>(), released())

        // Only k1 is released; the "missing" key has no cache entry and is passed over.
        session.keys = hashSetOf(keys[0], CacheKey("missing"))
        Task(9, session).run()
        assertEquals(listOf(keys[0]), released())
        // The release also removes this session's entry from the controller and leaves the "other"
        // entry.
        assertEquals(listOf("other"), controller.entries.list.map { (it as SessionEntry).session })

        // With keys null, every key in the cache is released, here all three.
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
        // Kind 15 releases the pending entry and clears both the active request and the pending
        // release.
        Task(15, capture).run()
        assertTrue(entry.released)
        assertNull(capture.activeRequest)
        assertNull(capture.pendingRelease)

        val loop = CameraLoop()
        val frames = ArrayList<Int>()
        loop.frames.addAll(listOf(Runnable { frames.add(1) }, Runnable { frames.add(2) }))
        // Kind 16 runs one frame per pass, so only the first of the two queued frames runs.
        Task(16, loop).run()
        assertEquals(listOf(1), frames)
    }

    /**
     * Asserts the cleanup that every kind 12 failure performs, whatever the controller's state,
     * and returns the session's shutdown future.
     */
    private fun shutDown(session: CameraSession): Any? {
        FlexibleHolder(12, session).onFailure(RuntimeException())
        assertTrue(session.controller == null && session.startFuture == null && session.h.isEmpty() && session.i_2.isEmpty())
        assertTrue(controller.entries.list.none { (it as SessionEntry).session == session })
        return session.shutdownFuture
    }

    @Test
    fun shutdownFollowsTheControllerState() {
        // In the controller's starting state, shutdown yields NULL_FUTURE, moves the controller to
        // SHUTDOWN and leaves it with no shutdown future.
        assertSame(ImmediateFuture.NULL_FUTURE, shutDown(session()))
        assertEquals(InitState.SHUTDOWN, controller.state)
        assertNull(controller.shutdownFuture)

        controller.state = InitState.INITIALIZING
        // Shutting down while the controller is still INITIALIZING throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { FlexibleHolder(12, session()).onFailure(RuntimeException()) }

        controller.state = InitState.INITIALIZED
        // From INITIALIZED the shutdown gives a real future that completes with null, after
        // stopping the executor and the scheduler thread.
        val future = shutDown(session()) as com.google.common.util.concurrent.ListenableFuture<*>
        assertNull(future.get())
        assertTrue(controller.executor.isShutdown)
        scheduler.join(5000)
        assertFalse(scheduler.isAlive)
        // A later shutdown returns the same future instead of starting another.
        assertSame(future, shutDown(session()))
    }

    @Test
    fun shutdownFromAnotherThreadRunsTheReleaseOnTheMainThread() {
        val session = session()
        session.keys = null
        // The failure callback runs on a worker thread rather than the main one.
        val worker = Thread { FlexibleHolder(12, session).onFailure(RuntimeException()) }
        worker.start()
        // Idling the main looper while the worker is alive lets any work it posted there run, and
        // join(10) keeps the loop polling until it finishes.
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            worker.join(10)
        }
        assertSame(ImmediateFuture.NULL_FUTURE, session.shutdownFuture)
        // The release still happened, and with keys null it covered all three keys.
        assertEquals(keys, released())
    }

    @Test
    fun closersPlanesAndValuesActThroughTheHolder() {
        // A 4x4 YUV reader that holds at most one image at a time.
        val reader = ImageReader.newInstance(4, 4, ImageFormat.YUV_420_888, 1)
        // Drawing and posting an empty canvas on the reader's surface produces one frame.
        val frame = { reader.surface.unlockCanvasAndPost(reader.surface.lockCanvas(null)) }
        frame()
        // Kind 24 closes the image on failure; without that, the next acquire would exceed the
        // one-image limit.
        FlexibleHolder(24, ImageProxy(reader.acquireLatestImage())).onFailure(RuntimeException())
        frame()
        reader.acquireLatestImage()
        // Kind 25 closes the reader itself, so any later acquire throws IllegalStateException.
        FlexibleHolder(25, ImageReaderProxy(reader)).onFailure(RuntimeException())
        assertThrows(IllegalStateException::class.java) { reader.acquireLatestImage() }

        var ran = 0
        val action = object : Runnable { override fun run() { ran++ } }
        FlexibleHolder(3, action).onSuccess(null)
        FlexibleHolder(24, action).onSuccess(null)
        // Of the two success callbacks, only one runs the action.
        assertEquals(1, ran)

        val proxy = FlexibleHolder(0, plane)
        // Kind 0 over a plane forwards the row stride, pixel stride and buffer unchanged.
        assertEquals(listOf(8, 2, planeBytes), listOf(proxy.rowStride(), proxy.pixelStride(), proxy.buffer()))

        val value = ResolutionInfo(Size(4, 3), Rect(0, 0, 4, 3), 90)
        val holder = FlexibleHolder(Size(4, 3), Rect(0, 0, 4, 3), 90)
        // A holder built from size, crop rectangle and rotation equals another built from the same
        // values, and matches ResolutionInfo in hash code and string form.
        assertEquals(FlexibleHolder(Size(4, 3), Rect(0, 0, 4, 3), 90), holder)
        assertEquals(value.hashCode(), holder.hashCode())
        assertEquals(value.toString(), holder.toString())
    }

    private val planeBytes = ByteBuffer.allocate(32)
    /**
     * Fixed strides and a shared buffer, so the forwarded values can be compared by identity.
     */
    private val plane: Image.Plane = object : Image.Plane() {
        override fun getRowStride() = 8
        override fun getPixelStride() = 2
        override fun getBuffer(): ByteBuffer = planeBytes
    }
}
