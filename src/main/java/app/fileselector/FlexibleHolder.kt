/*
 * Wraps one mutable value and switches behaviour on an integer kind fixed at construction, so one
 * class can act as a provider, flow, future callback, data store, image plane or file selector
 * host. Each constructor sets kind and seeds value to match. Most interface methods then cast
 * value to the type that kind implies and forward to it, so a call on a holder of the wrong kind
 * fails with a ClassCastException. For file selection, value holds the activity binding:
 * startActivityForResult registers a result listener before launching, readSelectedFile reads and
 * copies the chosen file, and the companion helpers fill in the picker intent. The state-flow
 * kinds change their shared state only through compare-and-set loops.
 */
package app.fileselector

import android.content.Intent
import android.graphics.Rect
import android.media.Image
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.util.Log
import android.util.Size
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.TextView
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

import camera.ImmediateFuture
import camera.InitState
import camera.Threads
import creation.CreationSource
import creation.CreationState
import datastore.Data
import datastore.DataStore
import datastore.Final
import datastore.ReadException
import datastore.State
import datastore.UnInitialized
import datastore.UncachedState
import flow.Flow
import flow.FlowCollector
import flow.MutableStateFlow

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
class FlexibleHolder : Flow, Provider<Any?>, FileSelectorApi, camera.FutureCallback, io.flutter.view.w_2, DataStore, camera.PlaneProxy {
    /**
     * Chosen once per instance; selects the branch taken in onSuccess, onFailure, equals,
     * hashCode, toString and collect, and which type value has to hold.
     */
    @JvmField
    val kind: Int

    /**
     * A plain var with no synchronization of its own; after construction only setDelegate assigns
     * it.
     */
    @JvmField
    var value: Any?

    constructor(kind: Int) {
        // Kinds not listed below start as Unset.VALUE rather than null.
        this.kind = kind
        value =
            when (kind) {
                3 -> AtomicInteger(0)
                // Kind 5 starts as a state flow at UnInitialized, a state that tryUpdate replaces
                // with whatever state it is given.
                5 -> flow.StateFlows.of(UnInitialized.INSTANCE)
                // Kind 6 starts null so that setDelegate can install a provider once; until then
                // get throws IllegalStateException.
                6 -> null
                // Kind 7 gathers items through addContribution; 9 is only the initial capacity.
                7 -> ArrayList<Any?>(9)
                11 -> l8.b_2()
                // The third argument true gives access order: iteration runs from the least to the
                // most recently accessed entry.
                19 -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
                else -> Unset.VALUE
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

    /**
     * For kind 26, equals, hashCode and toString delegate to this ResolutionInfo, so two such
     * holders compare equal when their infos are equal.
     */
    constructor(size: Size, rect: Rect, rotation: Int) {
        kind = 26
        value = camera.ResolutionInfo(size, rect, rotation)
    }

    /**
     * Kind 2 starts at PENDING; markCreated later expects the state to be CREATING.
     */
    constructor(source: CreationSource) {
        kind = 2
        value = creation.Atomics.atomic(CreationState.PENDING)
    }

    constructor(view: TextView) {
        kind = 29
        value = TextViewHolder(view)
    }

    constructor(text: EditText) {
        kind = 28
        value = DelegateHolder(text)
    }

    constructor(block: (Any?, Any?) -> Any?) {
        kind = 21
        value = block as coroutines.SuspendBlock
    }

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        this.value = value
    }

    private fun ignoreFailure(e: Throwable) {}

    /**
     * rowStride, pixelStride and buffer read straight from the wrapped Image.Plane, which stays
     * usable only while its Image is open.
     */
    override fun rowStride(): Int = (value as Image.Plane).rowStride

    override fun pixelStride(): Int = (value as Image.Plane).pixelStride

    /**
     * The transform is wrapped in a TransformBlock, and the caller's continuation is passed
     * through unchanged, so any suspension happens in the inner store.
     */
    override fun updateData(transform: (Any?, Any?) -> Any?, continuation: coroutines.SuspendBlock): Any? =
        (value as DataStore).updateData(datastore.TransformBlock(transform, null, 0), continuation)

    /**
     * Kinds 12, 24 and 25 act only on failure. Every other kind treats value as a Runnable and
     * runs it on success, ignoring result.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            12, 24, 25 -> return
            else -> (value as Runnable).run()
        }
    }

    override fun buffer(): ByteBuffer = (value as Image.Plane).buffer

    /**
     * Kinds other than 26 keep identity equality. The hashCode below uses the same ResolutionInfo,
     * so the two stay consistent for use as map keys.
     */
    override fun equals(other: Any?): Boolean =
        when (kind) {
            26 -> other is FlexibleHolder && other.kind == 26 && value == other.value
            else -> super.equals(other)
        }

    /**
     * Kind 12 shuts down a camera session: it runs a reset task on the main thread, shuts the
     * controller down, then clears and unbinds the session. Kinds 24 and 25 close the image or
     * reader they hold.
     */
    override fun onFailure(t: Throwable) {
        when (kind) {
            12 -> {
                val session = value as tasks.CameraSession
                val task = tasks.Task(9, session)
                // Runs inline on the main thread, because posting and then waiting there would
                // block the same looper that has to run the task.
                if (Threads.isMainThread()) {
                    task.run()
                } else {
                    // Run the task on the main thread and wait for it to finish.
                    val latch = CountDownLatch(1)
                    // post returns false when the message cannot be queued, for example while the
                    // main looper is exiting; that result goes to checkState along with the
                    // message above.
                    camera.Preconditions.checkState(
                        "Unable to post to main thread",
                        Handler(Looper.getMainLooper()).post(actions.PostedAction(23, task, latch)),
                    )
                    try {
                        // Waits at most 30 seconds (30000 ms) for the main thread; on timeout the
                        // shutdown stops here and the session is not reset.
                        if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw IllegalStateException("Timeout to wait main thread execution")
                        }
                    } catch (e: InterruptedException) {
                        // An interrupt while waiting is rethrown wrapped, so the session is also
                        // left unreset.
                        throw camera.WaitInterruptedException(e)
                    }
                }

                val future: ListenableFuture<*>
                val controller = session.controller
                // With no controller there is nothing to shut down, so the session gets an already
                // completed future.
                if (controller != null) {
                    // Drop the entries that belong to this session.
                    controller.entries.list.removeAll { (it as camera.SessionEntry).session == session }

                    future =
                        synchronized(controller.lock) {
                            // Drops every callback and message queued on the scheduler under this
                            // token before the state changes.
                            controller.scheduler.removeCallbacksAndMessages("retry_token")
                            // Ordinal 0 needs no cleanup, 1 throws, and 2 or 3 shut down the
                            // executor and create the shutdown future. Any other ordinal returns
                            // the future that an earlier shutdown stored.
                            when (controller.state.ordinal) {
                                0 -> {
                                    controller.state = InitState.SHUTDOWN
                                    ImmediateFuture.NULL_FUTURE
                                }
                                1 -> throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                                2, 3 -> {
                                    controller.state = InitState.SHUTDOWN
                                    camera.CameraController.shutdownExecutor(controller.executor)
                                    // The future is kept on the controller, so later calls that
                                    // reach the else branch get this same instance.
                                    controller.shutdownFuture = CallbackToFutureAdapter.getFuture(camera.FutureResolver(11, controller))
                                    controller.shutdownFuture
                                }
                                else -> controller.shutdownFuture
                            }
                        }
                } else {
                    future = ImmediateFuture.NULL_FUTURE
                }

                // The session fields are reset together under its lock so readers never see a new
                // future with stale maps.
                synchronized(session.lock) {
                    session.startFuture = null
                    session.shutdownFuture = future
                    session.h.clear()
                    session.i_2.clear()
                }
                // bind runs after the fields are reset and outside the session lock.
                session.bind(null, null)
            }
            24 -> (value as camera.ImageProxy).close()
            25 -> (value as camera.ImageReaderProxy).close()
            else -> return
        }
    }

    override fun data(): Flow = (value as DataStore).data()

    /**
     * Fails until setDelegate has stored a provider. Each call asks the delegate again; nothing is
     * cached here.
     */
    override fun get(): Any? {
        val delegate = value as Provider<*>? ?: throw IllegalStateException()
        return delegate.get()
    }

    @Suppress("UNCHECKED_CAST")
    fun addContribution(contribution: Any?) {
        // Non-null items are appended, duplicates included. A null item goes to throwNullPointer
        // with the message below.
        val list = value as ArrayList<Any?>
        if (contribution != null) {
            list.add(contribution)
            return
        }
        support.Failures.throwNullPointer("Set contributions cannot be null")
    }

    override fun hashCode(): Int =
        when (kind) {
            26 -> (value as camera.ResolutionInfo).hashCode()
            else -> super.hashCode()
        }

    /**
     * Kind 4 forwards to the wrapped DelegateHolder through a ForwardingCollector, maps a finished
     * result to Unit and passes COROUTINE_SUSPENDED back so the caller suspends. Other kinds start
     * collectSafely directly in the caller's continuation, without an interceptor.
     */
    override fun collect(collector: FlowCollector, continuation: Continuation<Any?>): Any? {
        when (kind) {
            4 -> {
                val result = (value as DelegateHolder).collect(datastore.ForwardingCollector(collector, 0), continuation)
                return if (result != COROUTINE_SUSPENDED) Unit else result
            }
            else -> return (suspend { collectSafely(collector) }).startCoroutineUninterceptedOrReturn(continuation)
        }
    }

    private suspend fun collectSafely(collector: FlowCollector): Any? {
        // The collector is wrapped with the current coroutine context and released in finally,
        // whether the body returns, throws or is cancelled.
        val safeCollector = flow.SafeCollector(collector, coroutineContext)
        try {
            // value is the flow body: a two-argument function called with the wrapped collector
            // and the raw continuation. It may return COROUTINE_SUSPENDED to suspend here.
            suspendCoroutineUninterceptedOrReturn<Any?> { cont -> (value as (Any?, Any?) -> Any?).invoke(safeCollector, cont) }
        } finally {
            safeCollector.release()
        }
        return Unit
    }

    suspend fun startCreating() {
        throw NullPointerException()
    }

    /**
     * Reads the flow's current value without suspending and casts it to State.
     */
    fun currentState(): State = (value as MutableStateFlow).value() as State

    fun unregister(entry: GroupEntry) {
        // Retained entries are left in the group.
        if (!entry.retained) {
            val group = value as EntryGroup
            // Removal locks on the entries collection itself, so other code that touches the group
            // has to lock the same object.
            synchronized(group.entries) {
                group.entries.remove(entry)
            }
            return
        }
    }

    fun markCreated() {
        val state = value as creation.AtomicRef
        // Swaps to CREATED atomically; throws unless the previous state was CREATING.
        if (creation.AtomicRef.UPDATER.getAndSet(state, CreationState.CREATED) != CreationState.CREATING) {
            // The swap has already happened when this throws, so the state stays CREATED even
            // after the error.
            throw NullPointerException()
        }
    }

    @Throws(Exception::class)
    fun startActivityForResult(
        intent: Intent,
        requestCode: Int,
        callback: FileResultCallback,
    ) {
        // A null binding means no activity is attached, which shows up as a checked Exception.
        val binding = value as ActivityPluginBinding? ?: throw Exception("No activity is available.")
        // The listener is added before the activity starts so a result can't arrive before
        // anything is listening; requestCode ties the result to this call.
        val listener = FileResultListener(this, requestCode, callback)
        binding.addActivityResultListener(listener)
        binding.activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Returns null when there is no activity, when the provider reports no size, when reading
     * fails, or when the cache copy fails with an I/O or security error. An
     * IllegalArgumentException instead yields a response that carries the error.
     */
    fun readSelectedFile(uri: Uri): FileResponse? {
        val binding = value as ActivityPluginBinding?
        if (binding == null) {
            Log.d(TAG, "Activity is not available.")
            return null
        }

        var size: Int? = null
        var name: String? = null

        val contentResolver = binding.activity.contentResolver
        // Only the first row is read; a column the provider omits leaves name or size null.
        contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                name = if (nameIndex >= 0) cursor.getString(nameIndex) else null

                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                // A null or missing SIZE leaves size null, and the method then returns null
                // without reading any bytes.
                size = if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) cursor.getInt(sizeIndex) else null
            }
        }

        size?.let { fileSize ->
            // Read the file as byte array into memory.
            val bytes = ByteArray(fileSize)

            try {
                // use closes the stream on every exit, including the early return below.
                contentResolver.openInputStream(uri).use { stream ->
                    if (stream == null) {
                        Log.w(TAG, "The content provider returned no stream for the selected file.")
                        return null
                    }
                    DataInputStream(stream).readFully(bytes)
                }
            } catch (e: IOException) {
                Log.w(TAG, e.message ?: e.toString())
                return null
            }

            // The path in a successful response comes from FileCopies.copyToCache. When that copy
            // throws an I/O or security error, path is null and the method returns null, even
            // though the bytes were read.
            val path =
                try {
                    FileCopies.copyToCache(binding.activity, uri)
                } catch (e: IOException) {
                    null
                } catch (e: SecurityException) {
                    null
                } catch (e: IllegalArgumentException) {
                    // The bytes are still returned, with the literal FILE_SELECTOR_EXCEPTION in
                    // place of a path, plus the error code and message.
                    return FileResponse(
                        "FILE_SELECTOR_EXCEPTION",
                        contentResolver.getType(uri),
                        name,
                        fileSize,
                        bytes,
                        FileSelectorError(
                            ErrorCode.ILLEGAL_ARGUMENT_EXCEPTION,
                            e.message ?: "",
                        ),
                    )
                }

            path?.let { filePath ->
                return FileResponse(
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
            26 -> (value as camera.ResolutionInfo).toString()
            else -> super.toString()
        }

    /**
     * Loops until compareAndSet succeeds against the value it just read. A read failure or
     * UnInitialized is replaced outright. Data is replaced only by a strictly newer version:
     * current 3 with new 4 swaps, while new 3 keeps the current state. Final is kept.
     * UncachedState is reported as an internal error.
     */
    fun tryUpdate(newState: State) {
        val stateFlow = value as MutableStateFlow
        var current: Any?
        var next: Any?
        do {
            current = stateFlow.value()
            next = current as State?
            if (next !is ReadException && next != UnInitialized.INSTANCE) {
                if (next !is Data) {
                    if (next !is Final) {
                        if (next is UncachedState) {
                            support.Failures.throwIllegalState("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                            return
                        }
                        support.Failures.throwNoWhenBranchMatched()
                        return
                    }
                } else if (newState.version > next.version) {
                    next = newState
                }
            } else {
                next = newState
            }
            // The state flow stores nulls as its own marker value.
            val nullMarker = flow.NullMarker.VALUE
            // Both sides are mapped, because compareAndSet compares against the stored marker
            // rather than null.
            if (current == null) {
                current = nullMarker
            }
            if (next == null) {
                next = nullMarker
            }
        } while (!stateFlow.compareAndSet(current, next))
    }

    companion object {
        private const val TAG = "FileSelectorApiImpl"

        @JvmStatic
        fun setDelegate(
            holder: FlexibleHolder,
            delegate: Provider<*>,
        ) {
            // A provider can be set only once: a second call throws IllegalStateException and
            // keeps the first delegate.
            if ((holder.value as Provider<*>?) != null) {
                throw IllegalStateException()
            }
            holder.value = delegate
        }

        @JvmStatic
        fun applyMimeTypes(
            intent: Intent,
            request: FileTypes,
        ) {
            val mimeTypes = HashSet<String>()
            mimeTypes.addAll(request.mimeTypes)
            val extensions = request.extensions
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
                        // An unknown extension is logged and skipped rather than failing the
                        // request.
                        Log.w(TAG, "Extension not supported: $extension")
                    }
                    ArrayList(found)
                }
            mimeTypes.addAll(extensionTypes)
            // With no types at all, any file may be picked.
            if (mimeTypes.isEmpty()) {
                intent.setType("*/*")
                return
            }
            if (mimeTypes.size == 1) {
                intent.setType(mimeTypes.iterator().next())
                return
            }
            intent.setType("*/*")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        }

        @JvmStatic
        fun putInitialUri(
            intent: Intent,
            initialDirectory: String?,
        ) {
            // EXTRA_INITIAL_URI exists only from API 26, so on older devices the picker opens at
            // its default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && initialDirectory != null) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(initialDirectory))
            }
        }
    }
}
