/*
 * Declares the data-store contract and its version-tagged states. It adds collector and transform
 * wrappers that support only kind 0 and throw NoWhenBranchMatchedException for any other kind.
 */
package datastore

import flow.Flow
import flow.FlowCollector
import kotlin.coroutines.Continuation

class ForwardingCollector(private val collector: FlowCollector, private val kind: Int) : FlowCollector {
    /**
     * The kind check runs before forwarding, so a wrong kind emits nothing.
     */
    override fun emit(value: Any?, continuation: Continuation<Any?>): Any? {
        if (kind != 0) support.Failures.throwNoWhenBranchMatched()
        return collector.emit(value, continuation)
    }
}

/**
 * Each state carries a version number; UnInitialized is fixed at 0.
 */
abstract class State(@JvmField val version: Int)

class UnInitialized private constructor() : State(0) {
    companion object {
        @JvmField val INSTANCE = UnInitialized()
    }
}

class ReadException(version: Int) : State(version)

class Data(@JvmField val value: Any?, version: Int) : State(version)

class Final(version: Int) : State(version)

class UncachedState(version: Int) : State(version)

interface DataStore {
    fun updateData(transform: (Any?, Any?) -> Any?, continuation: coroutines.SuspendBlock): Any?

    fun data(): Flow
}

@Suppress("UNUSED_PARAMETER")
class TransformBlock(private val transform: (Any?, Any?) -> Any?, continuation: coroutines.SuspendBlock?, private val kind: Int) :
    (Any?, Any?) -> Any?, coroutines.SuspendBlock {
    override fun invoke(value: Any?, continuation: Any?): Any? {
        if (kind != 0) support.Failures.throwNoWhenBranchMatched()
        return transform.invoke(value, continuation)
    }
}
