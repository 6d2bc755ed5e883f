package viewcompat

import android.view.View
import android.view.WindowInsets
import java.lang.reflect.Field

interface InsetsListener {
	fun onApplyWindowInsets(view: View?, insets: WindowInsetsState): WindowInsetsState
}

data class WindowInsetsState(@JvmField val impl: WindowInsets) {
	@Suppress("DEPRECATION")
	fun topInset(): Int = impl.systemWindowInsetTop
}

object ViewCompatFields {
	@JvmField
	var reflectedField: Field? = null
}
