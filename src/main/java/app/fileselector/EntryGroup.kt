/*
 * Small holders: a list of entries, a retained flag, and one sentinel object compared by identity.
 */
package app.fileselector

class EntryGroup {
    @JvmField val entries = ArrayList<Any?>()
}

class GroupEntry {
    @JvmField var retained: Boolean = false
}

object Unset {
    @JvmField val VALUE = Any()
}
