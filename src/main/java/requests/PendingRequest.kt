/*
 * A waiting request that, when notified, hands the tracker's current result to its listener.
 */
package requests

import loaders.RequestTracker
import results.LoadResult

class PendingRequest(private val tracker: RequestTracker, private val listener: (LoadResult?) -> Unit) {
	fun notifyReady() = listener(tracker.result)
}
