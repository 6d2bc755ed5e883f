/*
 * Client proxies for remote binder services, and the binder that feeds a remote result into a
 * task. A proxy call writes the interface token into a pooled parcel, sends it with transact, and
 * always recycles the request parcel. A reply parcel goes back to the caller, who reads and
 * recycles it. ParcelCodec writes the nullable-parcelable format that parcels.ParcelReader reads
 * back.
 */
package authapi

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.tasks.TaskCompletionSource
import gmscommon.GmsServiceClient

/** The auth API object; callers only pass it in. */
class AuthApi

/** A client-side proxy of a remote binder interface named [descriptor]. */
open class BinderProxy(@JvmField val remote: IBinder, @JvmField val descriptor: String) {
	fun obtainData(): Parcel {
		val data = Parcel.obtain()
		data.writeInterfaceToken(descriptor)
		return data
	}

	/**
	 * Sends, waits, then drops the reply at once, for calls that return nothing.
	 */
	fun call(data: Parcel, code: Int) = callForReply(data, code).recycle()

	fun callVoid(data: Parcel, code: Int) {
		try {
			// One-way: returns without waiting, so no reply parcel and no remote exception reach
			// the caller.
			remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
		} finally {
			data.recycle()
		}
	}

	fun callForReply(data: Parcel, code: Int): Parcel {
		val reply = Parcel.obtain()
		try {
			remote.transact(code, data, reply, 0)
			// Rethrows an exception the remote side wrote into the reply; on any failure the reply
			// is recycled before the exception leaves.
			reply.readException()
			return reply
		} catch (e: Exception) {
			reply.recycle()
			throw e
		} finally {
			data.recycle()
		}
	}
}

class AuthService(remote: IBinder) : BinderProxy(remote, "authapi.AuthService")

class AuthClient(binder: IBinder) : GmsServiceClient(binder) {
	override fun getService(): Any = AuthService(binder)
}

/** The binder the remote side calls back: status 0 and a result, or a status and a message. */
class AuthTaskCallback(kind: Int, private val source: TaskCompletionSource<*>) : Binder() {
	override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
		@Suppress("UNCHECKED_CAST")
		val completion = source as TaskCompletionSource<Any?>
		if (data.readInt() == 0) {
			completion.setResult(data.readValue(javaClass.classLoader))
		} else {
			completion.setException(Exception(data.readString()))
		}
		return true
	}
}

object ParcelCodec {
	@JvmStatic
	fun writeParcelable(parcel: Parcel, p: Parcelable?) {
		if (p == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			p.writeToParcel(parcel, 0)
		}
	}
}
