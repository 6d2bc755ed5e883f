package heatmapsink

import com.google.android.gms.common.api.internal.Gradient

interface HeatmapSink {
	fun setRadius(radius: Int)

	fun setPoints(points: ArrayList<*>)

	fun setCallback(gradient: Gradient?)

	fun setOpacity(d: Double)

	fun setWeight(value: Double)
}
