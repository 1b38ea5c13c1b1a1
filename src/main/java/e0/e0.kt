package e0

class w_2 {
    @JvmField val W = ArrayList<Any?>()
}
