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

open class ApiRequest {
	private var app: AppHandle? = null

	@JvmField
	var authCallback: AuthStateCallback? = null

	@JvmField
	var user: Any? = null

	fun setApp(app: AppHandle) {
		this.app = app
	}
}

/** Finishes a multi-factor sign-in with an assertion. */
class FinalizeMfaSignInRequest(@JvmField val assertion: FactorAssertion, @JvmField val sessionId: String?, @JvmField val tenantId: String?) : ApiRequest()

object t0_2 {
	@JvmStatic
	fun a() {}
}

object FacebookSignIn {
	/** Whether Facebook sign-in is available: never, here. */
	@JvmStatic
	fun isAllowed(app: AppHandle): Boolean = false
}

class AuthApiClient {
	fun submit(request: ApiRequest): Task<Any> {
		val source = TaskCompletionSource<Any>()
		// Completes at once with the carried user and never fails, whereas Firebase Auth's client
		// answers asynchronously from its server.
		source.setResult(request.user)
		return source.task
	}
}
