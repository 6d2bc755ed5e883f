/*
 * The result wrapper handed to completion functions, and a shared no-value marker.
 */
package outcome

/** The value of a finished call, or a futures.FailureValue. */
class Outcome(@JvmField val value: Any?)

/** The value of a call that finished with nothing to hand back. */
class Done private constructor() {
	companion object {
		@JvmField
		val INSTANCE = Done()
	}
}
