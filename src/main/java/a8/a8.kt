package a8

object a_2 {
    fun j(message: String) {
        throw NullPointerException(message)
    }

    fun q(message: String) {
        throw IllegalStateException(message)
    }

    fun o() {
        throw NoWhenBranchMatchedException()
    }
}
