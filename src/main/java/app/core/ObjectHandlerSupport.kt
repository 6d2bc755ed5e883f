/*
 * Keeps the process-wide sign-in store, a private preferences file whose reads all go through one
 * lock. getInstance builds it once from the application context, so later contexts passed in are
 * ignored. The default account is found in two reads: a fixed key names the account, and keyFor
 * builds from that name the key holding the account's JSON.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/** The sign-in store: one private preferences file per process, read under [lock]. */
class ObjectHandlerSupport private constructor(context: Context) {
	@JvmField
	val lock: Lock = ReentrantLock()

	@JvmField
	val prefs: SharedPreferences = context.getSharedPreferences("app.core.ObjectHandlerSupport", Context.MODE_PRIVATE)

	fun readString(key: String): String? {
		lock.lock()
		try {
			return prefs.getString(key, null)
		} finally {
			lock.unlock()
		}
	}

	/** The stored JSON of the default account, or null when there is none. */
	fun loadAccount(): String? {
		// With no default account set, this returns null before the second read.
		val accountKey = readString("defaultGoogleSignInAccount") ?: return null
		// For default account "a", the key read here is "googleSignInAccount:a".
		return readString(keyFor("googleSignInAccount", accountKey))
	}

	companion object {
		private var instance: ObjectHandlerSupport? = null

		@JvmStatic
		fun keyFor(prefix: String, key: String?): String = "$prefix:$key"

		@JvmStatic
		@Synchronized
		fun getInstance(context: Context): ObjectHandlerSupport =
			instance ?: ObjectHandlerSupport(context.applicationContext).also { instance = it }
	}
}
