package n0

class i0_2(@JvmField val a: Any?)
