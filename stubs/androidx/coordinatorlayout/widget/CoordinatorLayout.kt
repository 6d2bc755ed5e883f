/* Stand-in for AndroidX's CoordinatorLayout: a frame that keeps its last insets (J) and whether they have a top inset (K). */
package androidx.coordinatorlayout.widget

import android.content.Context
import android.widget.FrameLayout
import viewcompat.WindowInsetsState

class CoordinatorLayout(context: Context) : FrameLayout(context) {
	@JvmField
	var J: WindowInsetsState? = null

	@JvmField
	var K = false
}
