/*
 * Mutable settings for a heatmap layer, and the default colour gradient.
 */
package heatmap

import android.graphics.Color
import com.google.android.gms.common.api.internal.Gradient

/**
 * Plain fields with no checks of their own; they hold zero or null until set.
 */
class HeatmapBuilder {
	@JvmField
	var radius = 0

	@JvmField
	var gradient: Gradient? = null

	@JvmField
	var opacity = 0.0

	@JvmField
	var data: ArrayList<*>? = null

	@JvmField
	var maxIntensity = 0.0
}

object Gradients {
	/** Green from a fifth of the intensity, red at the top. */
	@JvmField
	val DEFAULT = Gradient(intArrayOf(Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)), floatArrayOf(0.2f, 1f))
}
