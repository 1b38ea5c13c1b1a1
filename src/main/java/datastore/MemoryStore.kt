/*
 * Updates read the holder's state and store the result; collecting emits the current value once.
 */
package datastore

import app.fileselector.FlexibleHolder
import flow.Flow
import flow.FlowCollector
import kotlin.coroutines.Continuation

// A DataStore kept in memory: each update stores the transformed data under the next version.
class MemoryStore : DataStore, Flow {
    @JvmField val state = FlexibleHolder(5)

    override fun updateData(transform: (Any?, Any?) -> Any?, continuation: coroutines.SuspendBlock): Any? {
        val current = state.currentState()
        // A state that is not Data, such as UnInitialized, hands the transform null.
        val updated = transform.invoke((current as? Data)?.value, continuation)
        // A state at version 3 yields Data at 4; updated is returned whatever tryUpdate reports.
        state.tryUpdate(Data(updated, current.version + 1))
        return updated
    }

    override fun data(): Flow = this

    override fun collect(collector: FlowCollector, continuation: Continuation<Any?>): Any? =
        collector.emit((state.currentState() as? Data)?.value, continuation)
}
