/*
 * Wraps a volatile value with one shared field updater for compare-and-set. The updater finds the
 * field by the name "value", so renaming the field breaks class setup.
 */
package creation

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicRef(@Volatile @JvmField var value: Any?) {
    companion object {
        @JvmField
        val UPDATER: AtomicReferenceFieldUpdater<AtomicRef, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(AtomicRef::class.java, Any::class.java, "value")
    }
}

object Atomics {
    fun atomic(initial: Any?) = AtomicRef(initial)
}
