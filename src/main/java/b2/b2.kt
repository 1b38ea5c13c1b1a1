package b2

import kotlin.coroutines.Continuation

class r_2(private val collector: f8.h_2, private val kind: Int) : f8.h_2 {
    override fun a(value: Any?, continuation: Continuation<Any?>): Any? {
        if (kind != 0) a8.a_2.o()
        return collector.a(value, continuation)
    }
}

abstract class w0_2(@JvmField val a: Int)

class x0_2 private constructor() : w0_2(0) {
    companion object {
        @JvmField val b = x0_2()
    }
}

class p0_2(a: Int) : w0_2(a)

class d_2(@JvmField val value: Any?, a: Int) : w0_2(a)

class m0_2(a: Int) : w0_2(a)

class o0_2(a: Int) : w0_2(a)

interface h_2 {
    fun c(transform: Function2<Any?, Any?, Any?>, continuation: j7.i): Any?

    fun g(): f8.g_2
}
