/*
 * Forwards collect to its delegate cast to Flow; any delegate that is not a Flow, null included,
 * makes the cast throw.
 */
package app.fileselector

import kotlin.coroutines.Continuation

class DelegateHolder(private val delegate: Any?) {
    fun collect(collector: flow.FlowCollector, continuation: Continuation<Any?>): Any? = (delegate as flow.Flow).collect(collector, continuation)
}
