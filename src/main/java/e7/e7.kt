package e7

object t_2 {
    @JvmField val U = Any()
}
