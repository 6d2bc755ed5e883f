package heatmap

import android.graphics.Color
import com.google.android.gms.common.api.internal.m0_2

class HeatmapBuilder {
	@JvmField
	var radius = 0

	@JvmField
	var gradient: m0_2? = null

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
	val DEFAULT = m0_2(intArrayOf(Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)), floatArrayOf(0.2f, 1f))
}
