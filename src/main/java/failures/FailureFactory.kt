/*
 * Wraps a throwable, null included, as the FailureValue a future stores.
 */
package failures

import futures.FailureValue

object FailureFactory {
	@JvmStatic
	fun create(t: Throwable?): FailureValue = FailureValue(t)
}
