package b6

interface b_2 {
    fun get(): Any?
}
