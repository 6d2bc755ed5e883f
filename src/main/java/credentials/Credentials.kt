/*
 * Second-factor assertion types, a phone credential made through its factory, and a holder of a
 * FirebaseAuth instance.
 */
package credentials

import com.google.firebase.auth.FirebaseAuth

open class FactorAssertion

class PhoneFactorAssertion(@JvmField val credential: PhoneCredential) : FactorAssertion()

class TotpFactorAssertion : FactorAssertion()

class PhoneCredential private constructor(@JvmField val verificationId: String, @JvmField val smsCode: String) {
	companion object {
		/**
		 * The constructor is private, so create is the only way to build a credential.
		 */
		@JvmStatic
		fun create(verificationId: String, smsCode: String) = PhoneCredential(verificationId, smsCode)
	}
}

class AuthStateCallback(@JvmField val auth: FirebaseAuth)
