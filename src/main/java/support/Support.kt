/*
 * Layout helpers, provider and task-failure adapters, and the transaction body that lists delivery
 * contexts. StoreFunction runs inside SqliteEventStore.inTransaction and returns one
 * DeliveryContext per distinct transport name in the events table. TaskFailures turns a failed
 * task's exception into a FailureValue that holds a PluginError.
 */
package support

import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import errors.ExceptionParser
import failures.FailureFactory
import futures.FailureValue
import transport.DeliveryContext

interface BoundsCallback {
	fun getParentEnd(): Int

	fun getParentStart(): Int

	fun getChildAt(index: Int): View?

	fun getChildStart(view: View): Int

	fun getChildEnd(view: View): Int
}

class InsetLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
	@JvmField
	val decorInsets = Rect()
}

class LayoutHost(@JvmField val view: ViewGroup) {
	val layoutWidth: Int
		get() = view.width

	fun leftPadding(): Int = view.paddingLeft

	fun rightPadding(): Int = view.paddingRight

	fun childAtIndex(i: Int): View? = view.getChildAt(i)
}

class ProviderBuilder(@JvmField val providerId: String, @JvmField val auth: FirebaseAuth)

/** Work run inside persistence.SqliteEventStore.inTransaction. */
class StoreFunction(kind: Int) {
	/** The distinct delivery contexts that have events. */
	fun apply(db: SQLiteDatabase): Any {
		val contexts = ArrayList<DeliveryContext>()
		// use closes the cursor even if reading a row throws.
		db.rawQuery("SELECT DISTINCT transport_name FROM events", null).use { cursor ->
			while (cursor.moveToNext()) {
				contexts.add(DeliveryContext(cursor.getString(0)))
			}
		}
		return contexts
	}
}

object TaskFailures {
	/**
	 * A task with no exception still yields a PluginError, carrying the default message.
	 */
	@JvmStatic
	fun fromTask(task: Task<*>): FailureValue = FailureFactory.create(ExceptionParser.parse(task.exception))
}
