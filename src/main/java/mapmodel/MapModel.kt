/*
 * Map value types: a marker, a runtime wrapper for remote failures, and the visible bounds, which
 * cross a binder as a parcel.
 */
package mapmodel

import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException

class MapMarker

class RemoteFailure(e: RemoteException) : RuntimeException(e)

/** The visible bounds of a map. */
data class VisibleArea(val south: Double, val west: Double, val north: Double, val east: Double) : Parcelable {
	override fun describeContents() = 0

	/**
	 * The order is south, west, north, east, and createFromParcel reads the same four slots, so
	 * VisibleArea(1.0, 2.0, 3.0, 4.0) comes back equal.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeDoubleArray(doubleArrayOf(south, west, north, east))

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<VisibleArea> {
			override fun createFromParcel(source: Parcel): VisibleArea {
				val b = source.createDoubleArray()!!
				return VisibleArea(b[0], b[1], b[2], b[3])
			}

			override fun newArray(size: Int) = arrayOfNulls<VisibleArea>(size)
		}
	}
}
