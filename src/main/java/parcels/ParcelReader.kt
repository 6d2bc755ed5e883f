/*
 * Reads nullable parcelables in the format ParcelCodec writes.
 */
package parcels

import android.os.Parcel
import android.os.Parcelable

/**
 * After the marker, the creator reads the value's own fields from the same position.
 */
object ParcelReader {
	/** Reads what authapi.ParcelCodec.writeParcelable wrote: an int marker (0 = null), then the value. */
	@JvmStatic
	fun <T> readParcelable(parcel: Parcel, creator: Parcelable.Creator<T>): T? =
		if (parcel.readInt() == 0) null else creator.createFromParcel(parcel)
}
