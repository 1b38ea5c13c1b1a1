package b0

class e4_2

enum class g4_2 { PENDING, CREATING, CREATED }

class b1_2 {
    @JvmField var b: Boolean = false
}
