package locationapi

import android.os.IBinder
import authapi.BinderProxy
import com.google.android.gms.common.api.internal.i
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
	val listeners = HashMap<i?, Any?>()

	fun unregister(key: i?, methodKey: Int) {
		listeners.remove(key)
	}
}

class ListenerHolderRef(@JvmField val registration: Registration) {
	/** [a]: registered; [b]: the listener holder (a k_2); [c]: the LocationApi. */
	class Registration(@JvmField var a: Boolean, @JvmField val b: Any?, @JvmField val c: Any?)
}
