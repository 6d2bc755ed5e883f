/*
 * Location service client, proxy and listener bookkeeping. The parcel codec and the task callback
 * are the auth ones under other names, so location calls share their wire format and result
 * delivery. A Registration ties a listener holder to the LocationApi that keeps the listener under
 * its key.
 */
package locationapi

import android.os.IBinder
import authapi.BinderProxy
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.ListenerKey
import gmscommon.GmsServiceClient

typealias LocationParcels = authapi.ParcelCodec

typealias LocationTaskCallback = authapi.AuthTaskCallback

class LocationService(remote: IBinder) : BinderProxy(remote, "locationapi.LocationService")

class LocationClient(binder: IBinder) : GmsServiceClient(binder) {
	override fun getService(): Any = LocationService(binder)
}

/** The location listeners by key. */
class LocationApi {
	@JvmField
	val listeners = HashMap<ListenerKey?, Any?>()

	/**
	 * Removing an absent key leaves the map unchanged.
	 */
	fun unregister(key: ListenerKey?, methodKey: Int) {
		listeners.remove(key)
	}
}

class ListenerHolderRef(@JvmField val registration: Registration) {
	class Registration(@JvmField var registered: Boolean, @JvmField val holder: ListenerHolder, @JvmField val api: LocationApi)
}
