package u1

object c_2 {
    fun g(message: String, condition: Boolean) = check(condition) { message }
}
