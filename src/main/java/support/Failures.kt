/*
 * Each helper always throws its named exception type, so no call returns.
 */
package support

object Failures {
    fun throwNullPointer(message: String) {
        throw NullPointerException(message)
    }

    fun throwIllegalState(message: String) {
        throw IllegalStateException(message)
    }

    fun throwNoWhenBranchMatched() {
        throw NoWhenBranchMatchedException()
    }
}
