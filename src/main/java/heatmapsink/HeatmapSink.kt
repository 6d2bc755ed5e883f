/*
 * Setters a heatmap target receives: radius, points, gradient, opacity and maximum intensity.
 */
package heatmapsink

import com.google.android.gms.common.api.internal.Gradient

interface HeatmapSink {
	fun setRadius(radius: Int)

	fun setPoints(points: ArrayList<*>)

	fun setGradient(gradient: Gradient?)

	fun setOpacity(d: Double)

	fun setMaxIntensity(value: Double)
}
