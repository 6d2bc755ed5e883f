/*
 * Shared state of a one-shot future, changed only through futures.FutureCore's compare-and-set.
 */
package async

/** A future completed once through futures.FutureCore: [value] holds the result, [listeners] run on completion. */
class SettableResult {
	@Volatile
	@JvmField
	var value: Any? = null

	@JvmField
	val listeners = ArrayList<Runnable>()
}
