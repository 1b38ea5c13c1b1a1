/*
 * Tests FlexibleHolder, built from a kind number and a target, in several roles: forwarding
 * data-store updates to a MemoryStore and emitting its data as a flow, replacing its own state by
 * version and terminal-state rules, collecting flows, and handling creation marks, a one-time
 * provider delegate, set contributions and group unregistration. The shared collector appends
 * every emitted value to seen. The shared continuation and marker are passed wherever a suspend
 * call needs them. Emit returns at once, so every call here completes on the test thread and its
 * result can be asserted directly.
 */
package app.fileselector

import datastore.MemoryStore
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class StateTest {
    private val seen = ArrayList<Any?>()
    private val collector = object : flow.FlowCollector {
        // Returning the result of add rather than a suspension marker lets the caller treat the
        // emit as already finished.
        override fun emit(value: Any?, continuation: Continuation<Any?>): Any? = seen.add(value)
    }
    /**
     * Its resume callback does nothing; it only satisfies the continuation parameter of direct
     * suspend calls.
     */
    private val continuation = Continuation<Any?>(EmptyCoroutineContext) {}
    /**
     * An empty SuspendBlock, passed as the second argument of updateData.
     */
    private val marker = object : coroutines.SuspendBlock {}

    /**
     * Yields the stored value when the state is Data and null for any other state, such as
     * UnInitialized.
     */
    private fun data(holder: FlexibleHolder) = (holder.currentState() as? datastore.Data)?.value

    @Test
    fun dataStoreUpdatesAndEmitsThroughTheWrapper() {
        val store = MemoryStore()
        val wrapper = FlexibleHolder(0, store)
        // Treats a missing value as 0, so the first update stores 1 and the second stores 2.
        val increment = object : (Any?, Any?) -> Any? {
            override fun invoke(a: Any?, b: Any?): Any? = (a as Int? ?: 0) + 1
        }
        wrapper.updateData(increment, marker)
        assertEquals(2, wrapper.updateData(increment, marker))
        // After two updates the store's Data holds value 2 at version 2, so each update raises the
        // version by one.
        assertEquals(listOf(2, 2), listOf(data(store.state), store.state.currentState().version))
        // Collecting the wrapper's data flow delivers the current value once.
        wrapper.data().collect(collector, continuation)
        assertEquals(listOf<Any?>(2), seen)
    }

    @Test
    fun stateIsReplacedByItsRules() {
        // Kind 5 starts UnInitialized and changes only through tryUpdate.
        val state = FlexibleHolder(5)
        assertSame(datastore.UnInitialized.INSTANCE, state.currentState())
        state.tryUpdate(datastore.ReadException(0))
        state.tryUpdate(datastore.Data("first", 1))
        // A Data with the same version 1 as the current one does not replace it, so "first" stays.
        state.tryUpdate(datastore.Data("stale", 1))
        assertEquals("first", data(state))
        val final = datastore.Final(2)
        // Once a Final state is set, even a Data with the higher version 9 leaves it in place.
        state.tryUpdate(final)
        state.tryUpdate(datastore.Data("late", 9))
        assertSame(final, state.currentState())

        val uncached = FlexibleHolder(5)
        // A Data arriving after an UncachedState throws an IllegalStateException whose message
        // begins with the bug text checked below.
        uncached.tryUpdate(datastore.UncachedState(1))
        val error = assertThrows(IllegalStateException::class.java) { uncached.tryUpdate(datastore.Data("x", 2)) }
        assertEquals(true, error.message!!.startsWith("This is a bug in DataStore"))
    }

    @Test
    fun flowsCollectAndReleaseTheirCollector() {
        val store = MemoryStore()
        // Stores "stored" through a kind 0 wrapper, so the delegating collect below has a value to
        // emit.
        FlexibleHolder(0, store).updateData(object : (Any?, Any?) -> Any? { override fun invoke(a: Any?, b: Any?) = "stored" }, marker)
        assertEquals(Unit, FlexibleHolder(4, DelegateHolder(store)).collect(collector, continuation))

        var held: flow.FlowCollector? = null
        // Keeps the collector it is given, so the test can try it again after the collect has
        // returned.
        val block = object : (Any?, Any?) -> Any?, coroutines.SuspendBlock {
            override fun invoke(a: Any?, b: Any?): Any? {
                held = a as flow.FlowCollector
                @Suppress("UNCHECKED_CAST")
                return held!!.emit("emitted", b as Continuation<Any?>)
            }
        }
        assertEquals(Unit, FlexibleHolder(block).collect(collector, continuation))
        assertEquals(listOf("stored", "emitted"), seen)
        // Emitting through the kept collector after its collect has finished throws, so a
        // collector is only usable while its collection runs.
        assertThrows(IllegalStateException::class.java) { held!!.emit("late", continuation) }
    }

    @Test
    fun creationProviderContributionsAndGroups() {
        val created = FlexibleHolder(creation.CreationSource())
        // markCreated throws NullPointerException until the ref has been set to CREATING, and then
        // moves it to CREATED.
        assertThrows(NullPointerException::class.java) { created.markCreated() }
        (created.value as creation.AtomicRef).value = creation.CreationState.CREATING
        created.markCreated()
        assertEquals(creation.CreationState.CREATED, (created.value as creation.AtomicRef).value)

        val provider = FlexibleHolder(6)
        // get throws until a delegate is set, and a second setDelegate on the same holder throws
        // too.
        assertThrows(IllegalStateException::class.java) { provider.get() }
        val delegate = object : javax.inject.Provider<Any?> { override fun get() = "object" }
        FlexibleHolder.setDelegate(provider, delegate)
        assertEquals("object", provider.get())
        assertThrows(IllegalStateException::class.java) { FlexibleHolder.setDelegate(provider, delegate) }

        val contributions = FlexibleHolder(7)
        contributions.addContribution("value")
        val error = assertThrows(NullPointerException::class.java) { contributions.addContribution(null) }
        // A non-null contribution lands in the holder's list, while null is rejected with this
        // exact message.
        assertEquals(listOf(listOf("value"), "Set contributions cannot be null"), listOf(contributions.value, error.message))

        val group = EntryGroup()
        val kept = GroupEntry().apply { retained = true }
        val removed = GroupEntry()
        group.entries.addAll(listOf(kept, removed))
        // Unregistering removes an entry unless it is retained, so only kept is left.
        FlexibleHolder(0, group).unregister(removed)
        FlexibleHolder(0, group).unregister(kept)
        assertEquals(listOf(kept), group.entries)
    }
}
