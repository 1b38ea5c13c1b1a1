package app.fileselector

import android.content.Intent
import android.graphics.Rect
import android.media.Image
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log
import android.util.Size
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.TextView
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

import b0.e4_2
import b0.g4_2

import t4.ub

import kotlin.coroutines.Continuation
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import java.io.DataInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Provider

/** Holds a single value whose role is selected by [kind]. */
class FlexibleHolder : f8.g_2, Provider<Any?>, c6.f_2, s0.c_2, io.flutter.view.w_2, b2.h_2, h0.c1_2 {
    @JvmField
    val kind: Int

    @JvmField
    var value: Any?

    constructor(kind: Int) {
        this.kind = kind
        value =
            when (kind) {
                3 -> AtomicInteger(0)
                5 -> f8.h0_2.b(b2.x0_2.b)
                6 -> null
                7 -> ArrayList<Any?>(9)
                11 -> l8.b_2()
                // Access-ordered map (third argument true): reads move an entry to the end, giving
                // least-recently-used order.
                19 -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
                else -> e7.t_2.U
            }
    }

    constructor(first: e4.j_2, second: e4.g_2) {
        kind = 18
        value = first
    }

    constructor(initial: Boolean) {
        kind = 15
        value = AtomicBoolean(initial)
    }

    constructor(size: Size, rect: Rect, rotation: Int) {
        kind = 26
        value = h0.g_2(size, rect, rotation)
    }

    constructor(source: e4_2) {
        kind = 2
        value = t4.j0_2.c(g4_2.PENDING)
    }

    constructor(view: TextView) {
        kind = 29
        value = h2.g_2(view)
    }

    constructor(text: EditText) {
        kind = 28
        value = DelegateHolder(text)
    }

    constructor(block: Function2<Any?, Any?, Any?>) {
        kind = 21
        value = block as j7.i
    }

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        this.value = value
    }

    private fun ignoreFailure(e: Throwable) {}

    override fun a(): Int = (value as Image.Plane).rowStride

    override fun b(): Int = (value as Image.Plane).pixelStride

    override fun c(transform: Function2<Any?, Any?, Any?>, continuation: j7.i): Any? =
        (value as b2.h_2).c(e2.b_2(transform, null, 0), continuation)

    override fun d(result: Any?) {
        when (kind) {
            // Kinds 12, 24 and 25 act only on failure, so success is ignored.
            12, 24, 25 -> return
            else -> (value as Runnable).run()
        }
    }

    override fun e(): ByteBuffer = (value as Image.Plane).buffer

    /**
     * Kind 26 delegates equals, hashCode and toString to its wrapped value so holders compare by
     * that value.
     */
    override fun equals(other: Any?): Boolean =
        when (kind) {
            26 -> other is FlexibleHolder && other.kind == 26 && value == other.value
            else -> super.equals(other)
        }

    override fun f(t: Throwable) {
        when (kind) {
            12 -> {
                val provider = value as tasks.CameraSession
                val task = tasks.Task(9, provider)
                // When already on the main thread the task runs inline, since waiting on a task
                // posted to this same thread would block until the timeout.
                if (ub.b()) {
                    task.run()
                } else {
                    // Run the task on the main thread and wait for it to finish.
                    val latch = CountDownLatch(1)
                    u1.c_2.g(
                        "Unable to post to main thread",
                        Handler(Looper.getMainLooper()).post(actions.PostedAction(23, task, latch)),
                    )
                    try {
                        // Waits at most 30 seconds (30000 ms) for the main thread; on timeout the
                        // shutdown stops here and the provider is not reset.
                        if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw IllegalStateException("Timeout to wait main thread execution")
                        }
                    } catch (e: InterruptedException) {
                        // An interrupt while waiting is rethrown wrapped, so the provider is also
                        // left unreset.
                        throw c8.r_2(e)
                    }
                }

                val future: ListenableFuture<*>
                val cameraX = provider.controller as camera.CameraController?
                if (cameraX != null) {
                    // Drop the entries that belong to this provider.
                    cameraX.n.n.removeAll { (it as n0.i0_2).a == provider }

                    val current = provider.controller as camera.CameraController
                    future =
                        synchronized(current.b) {
                            // Pending retries are cancelled before the state changes so none runs
                            // after shutdown.
                            current.e.removeCallbacksAndMessages("retry_token")
                            // Ordinal 0 moves straight to SHUTDOWN with a completed future;
                            // ordinals 2 and 3 start a new shutdown and store its future; later
                            // states reuse the stored future, so repeated shutdowns share one.
                            when (current.p.ordinal) {
                                0 -> {
                                    current.p = h0.w_2.SHUTDOWN
                                    s0.h_2.W
                                }
                                1 -> throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                                2, 3 -> {
                                    current.p = h0.w_2.SHUTDOWN
                                    camera.CameraController.a(current.r)
                                    current.q = CallbackToFutureAdapter.getFuture(a7.d_2(11, current))
                                    current.q
                                }
                                else -> current.q
                            }
                        }
                } else {
                    future = s0.h_2.W
                }

                // The provider fields are reset together under its lock so readers never see a new
                // future with stale maps.
                synchronized(provider.b) {
                    provider.d = null
                    provider.e = future
                    (provider.h as HashMap<*, *>).clear()
                    (provider.i_2 as HashSet<*>).clear()
                }
                provider.k(null, null)
            }
            24 -> (value as h0.d1_2).close()
            25 -> (value as h0.q0_2).close()
            else -> return
        }
    }

    override fun g(): f8.g_2 = (value as b2.h_2).g()

    override fun get(): Any? {
        // Throws if no delegate has been set yet.
        val delegate = value as Provider<*>? ?: throw IllegalStateException()
        return delegate.get()
    }

    @Suppress("UNCHECKED_CAST")
    fun addContribution(contribution: Any?) {
        val list = value as ArrayList<Any?>
        if (contribution != null) {
            list.add(contribution)
            return
        }
        // A null contribution is rejected and never added to the list.
        a8.a_2.j("Set contributions cannot be null")
    }

    override fun hashCode(): Int =
        when (kind) {
            26 -> (value as h0.g_2).hashCode()
            else -> super.hashCode()
        }

    override fun i(collector: f8.h_2, continuation: Continuation<Any?>): Any? {
        when (kind) {
            4 -> {
                val result = (value as DelegateHolder).i(b2.r_2(collector, 0), continuation)
                // Any finished result is reported as Unit; only the suspension marker passes
                // through.
                return if (result != COROUTINE_SUSPENDED) Unit else result
            }
            else -> return (suspend { collectSafely(collector) }).startCoroutineUninterceptedOrReturn(continuation)
        }
    }

    private suspend fun collectSafely(collector: f8.h_2): Any? {
        val safeCollector = g8.r_2(collector, coroutineContext)
        try {
            suspendCoroutineUninterceptedOrReturn<Any?> { cont -> (value as Function2<Any?, Any?, Any?>).invoke(safeCollector, cont) }
        } finally {
            safeCollector.n()
        }
        return Unit
    }

    suspend fun startCreating() {
        throw NullPointerException()
    }

    fun currentState(): b2.w0_2 = (value as f8.r0_2).f() as b2.w0_2

    @Suppress("UNCHECKED_CAST")
    fun unregister(entry: b0.b1_2) {
        // Entries whose b is set are left in the group.
        if (!entry.b) {
            val group = value as e0.w_2
            synchronized(group.W as ArrayList<Any?>) {
                (group.W as ArrayList<Any?>).remove(entry)
            }
            return
        }
    }

    fun markCreated() {
        val state = value as b8.d_2
        // Swaps to CREATED atomically; throws unless the previous state was CREATING.
        if (b8.d_2.b.getAndSet(state, g4_2.CREATED) != g4_2.CREATING) {
            throw NullPointerException()
        }
    }

    @Throws(Exception::class)
    fun startActivityForResult(
        intent: Intent,
        requestCode: Int,
        callback: c6.g_2,
    ) {
        val binding = value as ActivityPluginBinding? ?: throw Exception("No activity is available.")
        val listener = c6.h_2(this, requestCode, callback)
        binding.addActivityResultListener(listener)
        binding.activity.startActivityForResult(intent, requestCode)
    }

    fun readSelectedFile(uri: Uri): c6.a_2? {
        val binding = value as ActivityPluginBinding?
        if (binding == null) {
            Log.d(TAG, "Activity is not available.")
            return null
        }

        var size: Int? = null
        var name: String? = null

        val contentResolver = binding.activity.contentResolver
        contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                name = if (nameIndex >= 0) cursor.getString(nameIndex) else null

                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                size = if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) cursor.getInt(sizeIndex) else null
            }
        }

        // No result when the size column is missing or null, since the buffer is sized from it; a
        // file larger than Int range cannot be read this way.
        size?.let { fileSize ->
            // Read the file as byte array into memory.
            val bytes = ByteArray(fileSize)

            try {
                contentResolver.openInputStream(uri).use { stream ->
                    if (stream == null) {
                        Log.w(TAG, "The content provider returned no stream for the selected file.")
                        return null
                    }
                    // readFully throws EOFException (an IOException) if the stream ends before the
                    // reported size, so a short file yields null.
                    DataInputStream(stream).readFully(bytes)
                }
            } catch (e: IOException) {
                Log.w(TAG, e.message ?: e.toString())
                return null
            }

            val path =
                try {
                    t4.k0_2.b(binding.activity, uri)
                } catch (e: IOException) {
                    null
                } catch (e: SecurityException) {
                    null
                } catch (e: IllegalArgumentException) {
                    return c6.a_2(
                        "FILE_SELECTOR_EXCEPTION",
                        contentResolver.getType(uri),
                        name,
                        fileSize,
                        bytes,
                        c6.k_2(
                            c6.j_2.ILLEGAL_ARGUMENT_EXCEPTION,
                            e.message ?: "",
                        ),
                    )
                }

            path?.let { filePath ->
                return c6.a_2(
                    filePath,
                    contentResolver.getType(uri),
                    name,
                    fileSize,
                    bytes,
                    null,
                )
            }
        }

        return null
    }

    override fun toString(): String =
        when (kind) {
            26 -> (value as h0.g_2).toString()
            else -> super.toString()
        }

    fun tryUpdate(newState: b2.w0_2) {
        val stateFlow = value as f8.r0_2
        var current: Any?
        var next: Any?
        do {
            current = stateFlow.f()
            next = current as b2.w0_2?
            if (next !is b2.p0_2 && next != b2.x0_2.b) {
                if (next !is b2.d_2) {
                    if (next !is b2.m0_2) {
                        if (next is b2.o0_2) {
                            a8.a_2.q("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                            return
                        }
                        a8.a_2.o()
                        return
                    }
                } else if (newState.a > next.a) {
                    next = newState
                }
            } else {
                next = newState
            }
            // The state flow stores nulls as its own marker value.
            val nullMarker = g8.c_2.b
            if (current == null) {
                current = nullMarker
            }
            if (next == null) {
                next = nullMarker
            }
        } while (!stateFlow.j(current, next))
    }

    companion object {
        private const val TAG = "FileSelectorApiImpl"

        @JvmStatic
        fun setDelegate(
            holder: FlexibleHolder,
            delegate: Provider<*>,
        ) {
            // The delegate can be set once; a second call throws.
            if ((holder.value as Provider<*>?) != null) {
                throw IllegalStateException()
            }
            holder.value = delegate
        }

        @JvmStatic
        fun applyMimeTypes(
            intent: Intent,
            request: c6.l_2,
        ) {
            val mimeTypes = HashSet<String>()
            mimeTypes.addAll(request.a)
            val extensions = request.b
            val extensionTypes: List<String> =
                if (extensions.isEmpty()) {
                    emptyList()
                } else {
                    val mimeTypeMap = MimeTypeMap.getSingleton()
                    val found = HashSet<String>()
                    for (extension in extensions as List<String>) {
                        val mimeType = mimeTypeMap.getMimeTypeFromExtension(extension)
                        if (mimeType != null) {
                            found.add(mimeType)
                            continue
                        }
                        Log.w(TAG, "Extension not supported: $extension")
                    }
                    ArrayList(found)
                }
            mimeTypes.addAll(extensionTypes)
            // No usable types means any file; one type is set directly; several become a wildcard
            // type plus the MIME_TYPES extra listing them.
            if (mimeTypes.isEmpty()) {
                intent.setType("*/*")
                return
            }
            if (mimeTypes.size == 1) {
                intent.setType(mimeTypes.iterator().next())
                return
            }
            intent.setType("*/*")
            intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes.toTypedArray())
        }

        @JvmStatic
        fun putInitialUri(
            intent: Intent,
            initialDirectory: String?,
        ) {
            // The initial-URI extra is only added on API 26 and above.
            if (Build.VERSION.SDK_INT >= 26 && initialDirectory != null) {
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(initialDirectory))
            }
        }
    }
}
