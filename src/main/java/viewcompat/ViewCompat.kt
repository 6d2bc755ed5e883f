/*
 * An insets listener, and a value wrapper around platform WindowInsets that exposes the top system
 * inset.
 */
package viewcompat

import android.view.View
import android.view.WindowInsets

interface InsetsListener {
	fun onApplyWindowInsets(view: View?, insets: WindowInsetsState): WindowInsetsState
}

data class WindowInsetsState(@JvmField val impl: WindowInsets) {
	@Suppress("DEPRECATION")
	fun topInset(): Int = impl.systemWindowInsetTop
}
