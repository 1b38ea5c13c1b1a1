package r7

interface p_2 {
    fun e(a: Any?, b: Any?): Any?
}
