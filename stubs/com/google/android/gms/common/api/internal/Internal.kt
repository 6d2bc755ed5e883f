/* Stand-ins for Google Play services internals that the callbacks implement or read. */
package com.google.android.gms.common.api.internal

/** Sends a call to a service client and completes the source. */
interface RemoteCall {
	/**
	 * Untyped and never throws RemoteException, unlike Play services' generic accept.
	 */
	fun accept(client: Any?, source: Any?)
}

interface TaskResultListener {
	fun onTaskResult(result: Any?)
}

class ListenerHolder(@JvmField val listenerKey: ListenerKey?)

class ListenerKey

/** A heatmap gradient: colours and where each starts. */
class Gradient(@JvmField val colors: IntArray, @JvmField val startPoints: FloatArray)
