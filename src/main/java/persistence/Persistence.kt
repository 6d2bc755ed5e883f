/*
 * Event store on SQLite. On first open the helper creates three tables: events by transport,
 * dropped counts with one row per (log source, reason), and a single row with the last metrics
 * upload time, seeded from the clock. Dropped counts are added by an insert-or-ignore followed by
 * an update, so the row exists before it grows. inTransaction commits only if the function returns
 * normally.
 */
package persistence

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import callbacks.CursorCallback
import metrics.DropReason
import support.StoreFunction

interface MetricsStore

/** The event store on SQLite. */
class SqliteEventStore(context: Context, @JvmField val clock: Clock, @JvmField val config: Config) : MetricsStore {
	fun interface Clock {
		fun getTime(): Long
	}

	class Config(@JvmField val eventCleanUpAge: Long)

	private val helper = object : SQLiteOpenHelper(context, "events.db", null, 1) {
		override fun onCreate(db: SQLiteDatabase) {
			db.execSQL("CREATE TABLE events (transport_name TEXT, timestamp_ms INTEGER)")
			db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER, UNIQUE (log_source, reason))")
			db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER)")
			db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.getTime()))
		}

		override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
	}

	fun getDatabase(): SQLiteDatabase = helper.writableDatabase

	fun recordDroppedEvent(count: Int, reason: DropReason, logSource: String?) {
		val db = getDatabase()
		// A new pair starts at 0, and UNIQUE makes the insert skip a pair that exists; adding 3
		// and then 2 leaves 5.
		db.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", arrayOf<Any?>(logSource, reason.number))
		db.execSQL(
			"UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
			arrayOf<Any?>(count, logSource, reason.number)
		)
	}

	fun inTransaction(fn: StoreFunction): Any? {
		val db = getDatabase()
		db.beginTransaction()
		try {
			return fn.apply(db).also { db.setTransactionSuccessful() }
		} finally {
			db.endTransaction()
		}
	}

	companion object {
		/**
		 * The cursor is closed after the callback, even if the callback throws.
		 */
		@JvmStatic
		fun withCursor(cursor: Cursor, callback: CursorCallback): Any? = cursor.use { callback.apply(it) }
	}
}
