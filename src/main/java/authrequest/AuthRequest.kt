/*
 * A parcelable auth request carrying one nullable scope string. Its parcel form is that single
 * string, so CREATOR reads back exactly what writeToParcel writes.
 */
package authrequest

import android.os.Parcel
import android.os.Parcelable

/** What an auth request asks for. */
class AuthRequest(@JvmField val scope: String?) : Parcelable {
	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(scope)

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<AuthRequest> {
			override fun createFromParcel(source: Parcel) = AuthRequest(source.readString())

			override fun newArray(size: Int) = arrayOfNulls<AuthRequest>(size)
		}
	}
}
