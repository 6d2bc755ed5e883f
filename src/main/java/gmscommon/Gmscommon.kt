/*
 * Argument checks that throw with fixed messages, and the base class of binder-backed service
 * clients.
 */
package gmscommon

import android.os.IBinder

object Checks {
	@JvmStatic
	fun checkArgument(message: Any, condition: Boolean) {
		// The message is turned into text only when the check fails.
		if (!condition) {
			throw IllegalArgumentException(message.toString())
		}
	}

	@JvmStatic
	fun checkNotEmpty(s: String?): String {
		if (s.isNullOrEmpty()) {
			throw IllegalArgumentException("Given String is empty or null")
		}
		return s
	}

	@JvmStatic
	fun <T> checkNotNull(o: T?): T = o ?: throw NullPointerException("null reference")
}

/** A client bound to a remote service; [getService] wraps [binder] in the service's proxy. */
abstract class GmsServiceClient(@JvmField val binder: IBinder) {
	abstract fun getService(): Any
}
