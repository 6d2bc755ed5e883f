/*
 * A lock-free state cell. Compare-and-set compares by reference, so callers must pass the object
 * that is stored, which is Sentinels.NULL for a null state.
 */
package stateflow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import symbols.Sentinels

/** A state cell updated by compare-and-set; null is stored as [Sentinels.NULL]. */
class MutableState(initial: Any?) {
	@Volatile
	@JvmField
	var value: Any? = initial ?: Sentinels.NULL

	fun casState(expect: Any?, update: Any?): Boolean = STATE.compareAndSet(this, expect, update)

	companion object {
		@JvmField
		val STATE: AtomicReferenceFieldUpdater<MutableState, Any?> =
			AtomicReferenceFieldUpdater.newUpdater(MutableState::class.java, Any::class.java, "value")
	}
}
