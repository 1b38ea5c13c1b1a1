package c5

import java.util.concurrent.Future

interface a_2 : Future<Any?>
