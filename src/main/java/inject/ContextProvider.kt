/*
 * Hands out the one Context it was built with.
 */
package inject

import android.content.Context

class ContextProvider(private val context: Context) {
	fun get(): Context = context
}
