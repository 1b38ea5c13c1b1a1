package app.fileselector

import b2.MemoryStore
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class StateTest {
    private val seen = ArrayList<Any?>()
    private val collector = object : f8.h_2 {
        override fun a(value: Any?, continuation: Continuation<Any?>): Any? = seen.add(value)
    }
    private val continuation = Continuation<Any?>(EmptyCoroutineContext) {}
    private val marker = object : j7.i {}

    private fun data(holder: FlexibleHolder) = (holder.currentState() as? b2.d_2)?.value

    @Test
    fun dataStoreUpdatesAndEmitsThroughTheWrapper() {
        val store = MemoryStore()
        val wrapper = FlexibleHolder(0, store)
        val increment = object : Function2<Any?, Any?, Any?> {
            override fun invoke(a: Any?, b: Any?): Any? = (a as Int? ?: 0) + 1
        }
        wrapper.c(increment, marker)
        assertEquals(2, wrapper.c(increment, marker))
        assertEquals(listOf(2, 2), listOf(data(store.state), store.state.currentState().a))
        wrapper.g().i(collector, continuation)
        assertEquals(listOf<Any?>(2), seen)
    }

    @Test
    fun stateIsReplacedByItsRules() {
        val state = FlexibleHolder(5)
        assertSame(b2.x0_2.b, state.currentState())
        state.tryUpdate(b2.p0_2(0))
        state.tryUpdate(b2.d_2("first", 1))
        state.tryUpdate(b2.d_2("stale", 1))
        assertEquals("first", data(state))
        val final = b2.m0_2(2)
        state.tryUpdate(final)
        state.tryUpdate(b2.d_2("late", 9))
        assertSame(final, state.currentState())

        val uncached = FlexibleHolder(5)
        uncached.tryUpdate(b2.o0_2(1))
        val error = assertThrows(IllegalStateException::class.java) { uncached.tryUpdate(b2.d_2("x", 2)) }
        assertEquals(true, error.message!!.startsWith("This is a bug in DataStore"))
    }

    @Test
    fun flowsCollectAndReleaseTheirCollector() {
        val store = MemoryStore()
        FlexibleHolder(0, store).c(object : Function2<Any?, Any?, Any?> { override fun invoke(a: Any?, b: Any?) = "stored" }, marker)
        assertEquals(Unit, FlexibleHolder(4, DelegateHolder(store)).i(collector, continuation))

        var held: f8.h_2? = null
        val block = object : Function2<Any?, Any?, Any?>, j7.i {
            override fun invoke(a: Any?, b: Any?): Any? {
                held = a as f8.h_2
                @Suppress("UNCHECKED_CAST")
                return held!!.a("emitted", b as Continuation<Any?>)
            }
        }
        assertEquals(Unit, FlexibleHolder(block).i(collector, continuation))
        assertEquals(listOf("stored", "emitted"), seen)
        assertThrows(IllegalStateException::class.java) { held!!.a("late", continuation) }
    }

    @Test
    fun creationProviderContributionsAndGroups() {
        val created = FlexibleHolder(b0.e4_2())
        assertThrows(NullPointerException::class.java) { created.markCreated() }
        (created.value as b8.d_2).a = b0.g4_2.CREATING
        created.markCreated()
        assertEquals(b0.g4_2.CREATED, (created.value as b8.d_2).a)

        val provider = FlexibleHolder(6)
        assertThrows(IllegalStateException::class.java) { provider.get() }
        val delegate = object : javax.inject.Provider<Any?> { override fun get() = "object" }
        FlexibleHolder.setDelegate(provider, delegate)
        assertEquals("object", provider.get())
        assertThrows(IllegalStateException::class.java) { FlexibleHolder.setDelegate(provider, delegate) }

        val contributions = FlexibleHolder(7)
        contributions.addContribution("value")
        val error = assertThrows(NullPointerException::class.java) { contributions.addContribution(null) }
        assertEquals(listOf(listOf("value"), "Set contributions cannot be null"), listOf(contributions.value, error.message))

        val group = e0.w_2()
        val kept = b0.b1_2().apply { b = true }
        val removed = b0.b1_2()
        group.W.addAll(listOf(kept, removed))
        FlexibleHolder(0, group).unregister(removed)
        FlexibleHolder(0, group).unregister(kept)
        assertEquals(listOf(kept), group.W)
    }
}
