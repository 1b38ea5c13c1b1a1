package c8

class r_2(cause: Throwable) : RuntimeException(cause)
