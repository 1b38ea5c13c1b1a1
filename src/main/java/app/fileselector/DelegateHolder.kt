package app.fileselector

import kotlin.coroutines.Continuation

class DelegateHolder(private val delegate: Any?) {
    fun i(collector: f8.h_2, continuation: Continuation<Any?>): Any? = (delegate as f8.g_2).i(collector, continuation)
}
