/*
 * Stand-in for the Google Play services process, which can't run here: one binder that answers
 * auth (2), location settings (63) and projection (3) calls from what they carry.
 */
package com.google.android.gms

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import authapi.ParcelCodec
import authrequest.AuthRequest
import locationsettings.SettingsRequest
import mapmodel.VisibleArea
import parcels.ParcelReader

/**
 * Unlike Play services, nothing is authenticated or checked: it echoes the asked scope or setting,
 * or the visible area it holds.
 */
class PlayServicesBinder(private val visibleArea: VisibleArea?) : Binder() {
	override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
		when (code) {
			2 -> {
				data.enforceInterface("authapi.AuthService")
				val callback = data.readStrongBinder()
				answer(callback, ParcelReader.readParcelable(data, AuthRequest.CREATOR)?.scope)
			}
			63 -> {
				data.enforceInterface("locationapi.LocationService")
				val request = ParcelReader.readParcelable(data, SettingsRequest.CREATOR)
				answer(data.readStrongBinder(), request?.setting)
			}
			3 -> {
				data.enforceInterface("mapproxy.ProjectionProxy")
				reply!!.writeNoException()
				ParcelCodec.writeParcelable(reply, visibleArea)
				return true
			}
			else -> return super.onTransact(code, data, reply, flags)
		}
		reply?.writeNoException()
		return true
	}

	/** Completes the caller's task with what was asked for, or fails when nothing was. */
	private fun answer(callback: IBinder, asked: String?) {
		val data = Parcel.obtain()
		if (asked != null) {
			data.writeInt(0)
			data.writeValue(asked)
		} else {
			data.writeInt(8)
			data.writeString("Nothing was asked for")
		}
		callback.transact(1, data, null, FLAG_ONEWAY)
		data.recycle()
	}
}
