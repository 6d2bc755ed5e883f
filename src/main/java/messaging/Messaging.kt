/*
 * An auth result handler interface, and a scheduler that records one attempt per delivery context.
 */
package messaging

import bridge.Endpoint
import transport.DeliveryContext

interface AuthResultHandler {
	fun handleAuthResult(instance: Any?, callback: Endpoint)
}

/** What is scheduled, as the attempt per delivery context. */
class WorkScheduler {
	@JvmField
	val scheduled = HashMap<DeliveryContext, Int>()

	fun schedule(context: DeliveryContext, attempt: Int, force: Boolean) {
		if (force) {
			scheduled[context] = attempt
		} else {
			// Without force, an existing attempt is kept: scheduling 2 and then 3 leaves 2.
			scheduled.putIfAbsent(context, attempt)
		}
	}
}
