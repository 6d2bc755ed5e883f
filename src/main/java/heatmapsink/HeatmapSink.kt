package heatmapsink

import com.google.android.gms.common.api.internal.m0_2

interface HeatmapSink {
	fun setRadius(radius: Int)

	fun setPoints(points: ArrayList<*>)

	fun setCallback(gradient: m0_2?)

	fun setOpacity(d: Double)

	fun setWeight(value: Double)
}
