/*
 * isMainThread is false on threads without a Looper; checkState throws IllegalStateException
 * carrying the message.
 */
package camera

import android.os.Looper

object Threads {
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}

object Preconditions {
    fun checkState(message: String, condition: Boolean) = check(condition) { message }
}
