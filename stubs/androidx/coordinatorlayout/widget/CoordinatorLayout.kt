/*
 * Stand-in for AndroidX's CoordinatorLayout: a frame that keeps its last insets and whether it
 * draws the status bar background (they have a top inset).
 */
package androidx.coordinatorlayout.widget

import android.content.Context
import android.widget.FrameLayout
import viewcompat.WindowInsetsState

/**
 * Extends FrameLayout, unlike AndroidX's, which extends ViewGroup.
 */
class CoordinatorLayout(context: Context) : FrameLayout(context) {
	@JvmField
	var lastInsets: WindowInsetsState? = null

	@JvmField
	var drawStatusBarBackground = false
}
