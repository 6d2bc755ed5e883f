/*
 * Holds a load's result and the requests waiting for it; PendingRequest reads result when it is
 * notified.
 */
package loaders

import java.util.LinkedList
import requests.PendingRequest
import results.LoadResult

/** A batched load: the requests [pending] wait for [result]. */
class RequestTracker {
	@JvmField
	var result: LoadResult? = null

	@JvmField
	val pending = LinkedList<PendingRequest>()

	@JvmField
	var current: PendingRequest? = null
}
