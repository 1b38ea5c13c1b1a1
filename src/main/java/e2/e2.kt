package e2

@Suppress("UNUSED_PARAMETER")
class b_2(private val transform: Function2<Any?, Any?, Any?>, continuation: j7.i?, private val kind: Int) : Function2<Any?, Any?, Any?>, j7.i {
    override fun invoke(a: Any?, b: Any?): Any? {
        if (kind != 0) a8.a_2.o()
        return transform.invoke(a, b)
    }
}
