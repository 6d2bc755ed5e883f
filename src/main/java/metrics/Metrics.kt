/*
 * Dropped-event reasons by number, and the health metrics built from stored counts.
 */
package metrics

enum class DropReason(@JvmField val number: Int) {
	REASON_UNKNOWN(0),
	MESSAGE_TOO_OLD(1);

	companion object {
		/**
		 * An unknown number falls back to REASON_UNKNOWN; for example, 7 gives REASON_UNKNOWN.
		 */
		@JvmStatic
		fun forNumber(number: Int): DropReason = entries.firstOrNull { it.number == number } ?: REASON_UNKNOWN
	}
}

/** [logSourceMetrics]: an entry per log source, from the source to its dropped counts by reason. */
class HealthMetrics(@JvmField val window: Any?, @JvmField val logSourceMetrics: List<*>, @JvmField val globalMetrics: Any?, @JvmField val appNamespace: String?)
