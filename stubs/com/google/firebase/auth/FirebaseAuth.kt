/* Stand-in for Firebase Auth: one instance per app, with its API client and tenant id. */
package com.google.firebase.auth

import com.google.android.gms.internal.firebase_auth_api.AuthApiClient
import core.AppHandle

/**
 * Built per AppHandle, not per FirebaseApp.
 */
class FirebaseAuth private constructor(@JvmField val app: AppHandle) {
	@JvmField
	val apiClient = AuthApiClient()

	@JvmField
	var tenantId: String? = null

	companion object {
		private val instances = HashMap<AppHandle, FirebaseAuth>()

		@JvmStatic
		@Synchronized
		fun getInstance(app: AppHandle): FirebaseAuth = instances.getOrPut(app) { FirebaseAuth(app) }
	}
}
