/*
 * Folds dropped-event rows into per-source counts and builds HealthMetrics from a ValueHolder.
 */
package callbacks

import android.database.Cursor
import metrics.DropReason
import metrics.HealthMetrics
import shared.ValueHolder

/** Reads (log_source, reason, events_dropped_count) rows into [map], one reason-to-count map per log source. */
class CursorCallback(store: Any?, private val map: MutableMap<Any, Any>, private val holder: ValueHolder, kind: Int) {
	fun apply(cursor: Cursor): HealthMetrics {
		while (cursor.moveToNext()) {
			@Suppress("UNCHECKED_CAST")
			val counts = map.getOrPut(cursor.getString(0)) { HashMap<DropReason, Long>() } as MutableMap<DropReason, Long>
			counts[DropReason.forNumber(cursor.getInt(1))] = cursor.getLong(2)
		}
		@Suppress("UNCHECKED_CAST")
		(holder.second as MutableList<Any?>).addAll(map.entries)
		return HealthMetrics(holder.first, holder.second as List<*>, holder.third, holder.label)
	}
}
