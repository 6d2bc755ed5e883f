/*
 * A parcelable location settings request carrying one nullable setting string. Its parcel form is
 * that single string, written and read in the same position.
 */
package locationsettings

import android.os.Parcel
import android.os.Parcelable

/** What a location settings check asks for. */
class SettingsRequest(@JvmField val setting: String?) : Parcelable {
	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(setting)

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<SettingsRequest> {
			override fun createFromParcel(source: Parcel) = SettingsRequest(source.readString())

			override fun newArray(size: Int) = arrayOfNulls<SettingsRequest>(size)
		}
	}
}
