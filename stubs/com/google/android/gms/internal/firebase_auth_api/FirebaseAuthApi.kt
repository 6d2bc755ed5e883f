/*
 * Stand-ins for Firebase Auth internals: a request, its API client and two checks. The sign-in
 * service is not rebuilt: the client answers a request with the user it carries.
 */
package com.google.android.gms.internal.firebase_auth_api

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import core.AppHandle
import credentials.AuthStateCallback
import credentials.FactorAssertion

open class n0_2 {
	@JvmField
	var app: AppHandle? = null

	@JvmField
	var e: AuthStateCallback? = null

	@JvmField
	var d: Any? = null

	fun e(app: AppHandle) {
		this.app = app
	}
}

/** Finishes a multi-factor sign-in with an assertion. */
class q_2(@JvmField val assertion: FactorAssertion, @JvmField val sessionId: String?, @JvmField val tenantId: String?) : n0_2()

object t0_2 {
	@JvmStatic
	fun a() {}
}

class ya : RuntimeException()

object z0_2 {
	/** Whether Facebook sign-in is available: never, here. */
	@JvmStatic
	fun c(app: AppHandle): Boolean = false
}

class AuthApiClient {
	fun submit(request: n0_2): Task<Any> {
		val source = TaskCompletionSource<Any>()
		source.setResult(request.d)
		return source.task
	}
}
