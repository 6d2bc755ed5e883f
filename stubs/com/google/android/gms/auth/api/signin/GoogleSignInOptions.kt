/* Stand-in for Google Sign-In's options: only their parsing from stored JSON. */
package com.google.android.gms.auth.api.signin

import org.json.JSONObject

/**
 * Holds raw JSON, not parsed scopes.
 */
class GoogleSignInOptions private constructor(@JvmField val json: JSONObject) {
	companion object {
		/** Throws JSONException for text that isn't a JSON object. */
		@JvmStatic
		fun fromJson(json: String): GoogleSignInOptions = GoogleSignInOptions(JSONObject(json))
	}
}
