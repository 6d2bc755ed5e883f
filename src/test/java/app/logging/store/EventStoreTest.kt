/*
 * Drives ResultCallback against a real SqliteEventStore on Robolectric's SQLite, with a clock the
 * test moves through now and a Config of 1,000 ms. insert writes rows straight into the tables and
 * rows reads them back as strings, so each test checks the store's SQL by its effect on the
 * tables.
 */
package app.logging.store

import messaging.WorkScheduler
import metrics.DropReason
import metrics.HealthMetrics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.SqliteEventStore
import shared.ValueHolder
import transport.DeliveryContext

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
	private var now = 10_000L
	private val store = SqliteEventStore(RuntimeEnvironment.getApplication(), { now }, SqliteEventStore.Config(1_000L))
	private val db = store.getDatabase()

	/**
	 * Binds one placeholder per value, so the values must follow the table's column order.
	 */
	private fun insert(table: String, vararg values: Any) =
		db.execSQL("INSERT INTO $table VALUES (${values.joinToString { "?" }})", values)

	private fun rows(sql: String): List<List<String>> = db.rawQuery(sql, null).use { c ->
		generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
	}

	@Test
	fun healthMetricsHoldTheDroppedCountsPerSource() {
		insert("log_event_dropped", "a", 1, 3)
		insert("log_event_dropped", "a", 0, 2)
		insert("log_event_dropped", "b", 1, 5)
		// Reason 1 reads back as MESSAGE_TOO_OLD and 0 as REASON_UNKNOWN, with counts as Long,
		// grouped by source.
		val metrics = ResultCallback(store, 0).execute() as HealthMetrics
		val bySource = metrics.logSourceMetrics.associate { (it as Map.Entry<*, *>).key to it.value }
		val expected = mapOf(
			"a" to mapOf(DropReason.MESSAGE_TOO_OLD to 3L, DropReason.REASON_UNKNOWN to 2L),
			"b" to mapOf(DropReason.MESSAGE_TOO_OLD to 5L),
		)
		assertEquals(expected, bySource)
	}

	@Test
	fun cleanUpDeletesOldEventsAsDroppedMessages() {
		for ((transport, time) in listOf("a" to 8_000, "a" to 8_999, "b" to 8_500, "b" to 9_000, "c" to 9_500)) {
			insert("events", transport, time)
		}
		// With now at 10,000 the cut-off is 10,000 - 1,000 = 9,000. Rows at 8,000, 8,500 and 8,999
		// go, which makes 3, while 9,000 itself stays.
		assertEquals(3, ResultCallback(store, 1).execute())
		assertEquals(listOf(listOf("b", "9000"), listOf("c", "9500")), rows("SELECT * FROM events ORDER BY timestamp_ms"))
		// The deleted rows are counted per transport with reason 1: a twice, b once.
		assertEquals(listOf(listOf("a", "1", "2"), listOf("b", "1", "1")), rows("SELECT * FROM log_event_dropped ORDER BY log_source"))
	}

	@Test
	fun metricsResetClearsDroppedCountsAndStampsTheUpload() {
		insert("log_event_dropped", "a", 1, 3)
		now = 20_000L
		assertEquals(null, ResultCallback(Uploader(store), 2).execute())
		assertEquals(emptyList<Any>(), rows("SELECT * FROM log_event_dropped"))
		// The upload stamp is the clock at reset, 20,000.
		assertEquals(listOf(listOf("20000")), rows("SELECT * FROM global_log_event_state"))
	}

	@Test
	fun rescheduleSchedulesEachTransportWithEventsOnce() {
		for (transport in listOf("a", "a", "b")) {
			insert("events", transport, 1)
		}
		val scheduler = WorkScheduler()
		val holder = ValueHolder(0, false)
		holder.first = store
		holder.second = scheduler
		ResultCallback(holder, 5).execute()
		// Transport a has two events but is scheduled only once.
		assertEquals(mapOf(DeliveryContext("a") to 1, DeliveryContext("b") to 1), scheduler.scheduled)
	}
}
