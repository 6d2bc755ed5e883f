/*
 * Atomic completion for SettableResult. casValue swaps the value only while it is still the
 * expected object. complete takes and clears the listener list under its lock, then runs the
 * copies outside it, so a listener added afterwards is not run by that call.
 */
package futures

import async.SettableResult
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class FailureValue(@JvmField val exception: Throwable?)

object FutureCore {
	@JvmField
	val ATOMIC = this

	private val VALUE = AtomicReferenceFieldUpdater.newUpdater(SettableResult::class.java, Any::class.java, "value")

	fun casValue(future: SettableResult, expect: Any?, update: Any?): Boolean = VALUE.compareAndSet(future, expect, update)

	/** Runs the future's listeners once and clears them. */
	@JvmStatic
	fun complete(future: SettableResult) {
		val listeners = synchronized(future.listeners) {
			ArrayList(future.listeners).also { future.listeners.clear() }
		}
		listeners.forEach { it.run() }
	}
}
