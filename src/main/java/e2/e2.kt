package e2

@Suppress("UNUSED_PARAMETER")
class b_2(private val transform: r7.p_2, continuation: j7.i?, private val kind: Int) : r7.p_2, j7.i {
    override fun e(a: Any?, b: Any?): Any? {
        if (kind != 0) a8.a_2.o()
        return transform.e(a, b)
    }
}
