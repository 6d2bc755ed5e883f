/* Stand-ins for Google Play services internals that the callbacks implement or read. */
package com.google.android.gms.common.api.internal

/** Sends a call to a service client and completes the source. */
interface l_2 {
	fun accept(client: Any?, source: Any?)
}

interface j_2 {
	fun onTaskResult(result: Any?)
}

/** A listener holder: [b] is its listener's key. */
class k_2(@JvmField val b: i?)

/** A listener key. */
class i

/** A heatmap gradient: colours and where each starts. */
class m0_2(@JvmField val colors: IntArray, @JvmField val startPoints: FloatArray)
