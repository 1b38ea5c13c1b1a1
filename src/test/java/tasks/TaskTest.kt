/*
 * Robolectric tests of Task(kind, target).run(). Each test pairs one or more kind numbers with the
 * kind of target it acts on: queues, lifecycle owners, coroutine scopes, executors, threads,
 * hosts, pages and observers. Effects are checked through fields on the targets or through the
 * shared log. The runnables that note() builds write to that log, so the order of entries shows
 * the order in which work ran.
 */
package tasks

import android.os.Bundle
import android.os.HandlerThread
import android.os.Process
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import collections.ObserverMap
import component.ComponentHost
import component.RunnableHolder
import control.Controller
import executors.SerialExecutor
import fragments.Page
import fragments.PageHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import observe.ChangeDispatcher
import observe.ObservationScope
import observe.Subscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    /**
     * Synchronized because the serial-executor items append to it from pool threads.
     */
    private val log = Collections.synchronizedList(ArrayList<String>())

    /**
     * Returns a Runnable that appends the entry to the log when run.
     */
    private fun note(entry: String) = Runnable { log.add(entry) }

    @Test
    fun serialExecutorRunsQueuedItemsInOrderOneAtATime() {
        // Three threads are available, so any overlap seen below would come from the
        // SerialExecutor, not from a lack of threads.
        val pool = Executors.newFixedThreadPool(3)
        val active = AtomicInteger()
        val done = CountDownLatch(3)
        val serial = SerialExecutor(pool)
        for (item in listOf("a", "b", "c")) {
            serial.execute {
                // Counts the items running at once; a second one would add "overlap" to the log
                // and break the expected order check.
                if (active.incrementAndGet() > 1) log.add("overlap")
                // The sleep widens the window in which two items could overlap.
                Thread.sleep(20)
                log.add(item)
                active.decrementAndGet()
                done.countDown()
            }
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("a", "b", "c"), log)
        // Kind 8 shuts the pool down, and it has terminated by the time run returns.
        Task(8, pool).run()
        assertTrue(pool.isTerminated)
    }

    @Test
    fun pendingWorkFlushesInOrder() {
        val work = PendingWork()
        work.queue.addAll(listOf(note("first"), note("second")))
        // Kind 0 runs the queued runnables in order and leaves the queue empty.
        Task(0, work).run()
        assertEquals(listOf("first", "second"), log)
        assertTrue(work.queue.isEmpty())
    }

    @Test
    fun processLifecyclePausesThenStopsOnlyWhenNothingIsResumed() {
        val owner = ProcessLifecycleOwner()
        owner.registry.addObserver(LifecycleEventObserver { _, event -> log.add(event.name) })
        // With no resumed or started count, kind 1 sends ON_PAUSE then ON_STOP and sets both
        // flags.
        Task(1, owner).run()
        assertEquals(listOf("ON_PAUSE", "ON_STOP"), log)
        assertTrue(owner.pauseSent && owner.stopSent)

        val resumed = ProcessLifecycleOwner()
        resumed.resumedCounter = 1
        resumed.registry.addObserver(LifecycleEventObserver { _, event -> log.add("resumed $event") })
        // A resumed count of 1 keeps kind 1 from sending any event, so the log stays at two
        // entries.
        Task(1, resumed).run()
        assertEquals(2, log.size)
        assertFalse(resumed.pauseSent || resumed.stopSent)
    }

    @Test
    fun scopesAreCancelled() {
        // Kinds 2 and 3 each cancel the scope of their owner, which cancels a job waiting inside
        // it.
        for ((kind, owner) in listOf(2 to shared.ScopeOwner(), 3 to shared.ScopedEffect())) {
            owner.scope = CoroutineScope(Job())
            val job = owner.scope.launch { awaitCancellation() }
            Task(kind, owner).run()
            assertTrue(job.isCancelled)
        }
    }

    @Test
    fun pendingRunnableRunsOnceAndStaysWhenItThrows() {
        val holder = RunnableHolder()
        holder.pending = note("ran")
        Task(4, holder).run()
        // The second run does nothing, since the first cleared the pending runnable.
        Task(4, holder).run()
        assertEquals(listOf("ran"), log)
        assertNull(holder.pending)

        val failing = Runnable { throw IllegalStateException() }
        holder.pending = failing
        // A runnable that throws stays pending, so it is cleared only after it returns normally.
        assertThrows(IllegalStateException::class.java) { Task(4, holder).run() }
        assertSame(failing, holder.pending)
    }

    @Test
    fun componentHostDispatchesToListeners() {
        val host = ComponentHost()
        host.listeners.addAll(listOf(note("one"), note("two")))
        // Kind 5 calls each listener in the order added.
        Task(5, host).run()
        assertEquals(listOf("one", "two"), log)
    }

    @Test
    fun executorsAndHandlerThreadsShutDown() {
        val executors = arrayListOf(Executors.newSingleThreadExecutor(), Executors.newCachedThreadPool())
        // runCatching absorbs the exception if the minute-long sleep is interrupted, so the pool
        // thread ends quietly.
        executors.forEach { it.execute { runCatching { Thread.sleep(60_000) } } }
        // Both executors have terminated once run returns, even with a long task in each.
        Task(6, executors).run()
        assertTrue(executors.all { it.isTerminated })

        val thread = HandlerThread("camera")
        thread.start()
        // Reading looper blocks until the thread has prepared it, so kind 7 has a looper to quit.
        thread.looper
        Task(7, thread).run()
        assertFalse(thread.isAlive)
    }

    @Test
    fun renderTaskRunsOnceAndFrameIsNoLongerPending() {
        val work = render.RenderTask(note("frame"))
        Task(10, work).run()
        // Running the same render task again does not repeat the frame.
        Task(10, work).run()
        assertEquals(listOf("frame"), log)

        val scheduler = render.FrameScheduler()
        scheduler.framePending = true
        // Kind 11 clears the scheduler's pending-frame flag.
        Task(11, scheduler).run()
        assertFalse(scheduler.framePending)
    }

    @Test
    fun controllerWorkRunsInLaunchedCoroutine() {
        val controller = Controller()
        // Kind 12 starts the work in a launched coroutine, so the test polls for up to 250 times
        // 20 ms, or five seconds.
        Task(12, controller).run()
        for (i in 0 until 250) {
            if (controller.started) break
            Thread.sleep(20)
        }
        assertTrue(controller.started)
    }

    @Test
    fun runnableRunsAtRaisedPriority() {
        // The runnable reads the priority of the thread running it, and kind 14 runs it at -3.
        Task(14, Runnable { log.add("priority ${Process.getThreadPriority(Process.myTid())}") }).run()
        assertEquals(listOf("priority -3"), log)
    }

    @Test
    fun hostsGetTheirCalls() {
        val platform = io.flutter.plugin.platform.i()
        platform.d(true)
        Task(18, platform).run()
        assertFalse(platform.last)

        // Kind 23 has the engine init prefetch the default font manager through its loader's JNI
        // bridge.
        val init = engine.EngineInit(io.flutter.embedding.engine.loader.FlutterLoader())
        Task(23, init).run()
        assertTrue(init.loader.flutterJNI.fontManagerPrefetched)
    }

    @Test
    fun savedStateIsRestoredOnce() {
        val page = Page()
        val state = Bundle()
        page.savedState = state
        // Kind 20 hands the saved bundle to the child manager's restorer and clears it, so a later
        // run cannot restore it again.
        Task(20, page).run()
        assertSame(state, page.childManager.stateRestorer.restored)
        assertNull(page.savedState)
    }

    @Test
    fun pageHostChecksOnlyWithListeners() {
        val host = PageHost()
        Task(21, host).run()
        host.listeners.add(Any())
        // Kind 21 passes with no listeners but throws IllegalStateException once one is added.
        assertThrows(IllegalStateException::class.java) { Task(21, host).run() }
    }

    @Test
    fun pendingUpdateWritesItsValue() {
        val target = AtomicReference<Any>()
        // Kind 22 writes the update's value into its target.
        Task(22, updates.PendingUpdate(target, "new")).run()
        assertEquals("new", target.get())
    }

    @Test
    fun observersAreDisposedAndDispatchersRunOnce() {
        val scope = ObservationScope()
        scope.subscriptions.add(Subscription(note("scope")))
        // Kind 24 disposes the scope's subscriptions, which runs their callbacks.
        Task(24, scope).run()

        for ((kind, dispatcher) in listOf(25 to ChangeDispatcher(note("change")), 27 to sync.SyncDispatcher(note("sync")))) {
            Task(kind, dispatcher).run()
            // Calling dispatch after the task does not run the callback again, since the expected
            // log holds each entry once.
            dispatcher.dispatch()
            assertFalse(dispatcher.requested)
        }

        val registry = store.Registry()
        registry.observers = ObserverMap()
        registry.observers["a"] = Subscription(note("registry"))
        // Kind 26 disposes each observer in the registry's map.
        Task(26, registry).run()
        val owner = shared.ObserverOwner()
        // The owner has no map yet, so this run logs nothing.
        Task(-1, owner).run()
        owner.observers = ObserverMap()
        owner.observers["b"] = Subscription(note("owner"))
        Task(99, owner).run()
        // Running 99 twice still logs "owner" once, as the first run disposes the only observer.
        Task(99, owner).run()
        assertEquals(listOf("scope", "change", "sync", "registry", "owner"), log)
    }
}
