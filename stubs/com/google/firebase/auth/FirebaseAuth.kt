/* Stand-in for Firebase Auth: one instance per app, with its API client and tenant id. */
package com.google.firebase.auth

import com.google.android.gms.internal.firebase_auth_api.AuthApiClient
import core.AppHandle

class FirebaseAuth private constructor(@JvmField val a_3: AppHandle) {
	@JvmField
	val e_2 = AuthApiClient()

	@JvmField
	var k: String? = null

	companion object {
		private val instances = HashMap<AppHandle, FirebaseAuth>()

		@JvmStatic
		@Synchronized
		fun getInstance(app: AppHandle): FirebaseAuth = instances.getOrPut(app) { FirebaseAuth(app) }
	}
}
