/*
 * Types the auth plugin uses to answer the host: reply functions, error shapes, action-code data,
 * and process-wide maps of multi-factor and TOTP objects by id. ReplyFunction turns a finished
 * call's Outcome into the list sent over the Endpoint. A value is sent as a one-element list; a
 * failure is sent as a three-element list after ExceptionParser normalises it.
 */
package authplugin

import bridge.Endpoint
import errors.ExceptionParser
import futures.FailureValue
import outcome.Outcome

typealias CompletionFunction = (Outcome) -> Unit

typealias SuccessFunction = (Any) -> Unit

class PluginError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)

/** Replies [value], or [code, message, details] for a failure, on [endpoint]. */
class ReplyFunction(private val endpoint: Endpoint, kind: Int) : CompletionFunction {
	override fun invoke(outcome: Outcome) {
		val value = outcome.value
		if (value is FailureValue) {
			// A throwable that is not an Exception arrives here as null, so it becomes the generic
			// unknown error.
			val error = ExceptionParser.parse(value.exception as? Exception)
			endpoint.reply(listOf(error.code, error.message, error.details))
		} else {
			// A null value still goes out, as a one-element list holding null.
			endpoint.reply(listOf(value))
		}
	}
}

class ActionCodeData(@JvmField val email: String?, @JvmField val previousEmail: String?) {
	/**
	 * Builds the data with no previous email; the Int only selects this overload.
	 */
	constructor(email: String?, kind: Int) : this(email, null)
}

class ActionCodeInfo(@JvmField val operation: ActionCodeOperation, @JvmField val data: ActionCodeData)

enum class ActionCodeOperation {
	PASSWORD_RESET,
	VERIFY_EMAIL,
	RECOVER_EMAIL,
	EMAIL_SIGN_IN,
	VERIFY_AND_CHANGE_EMAIL,
	REVERT_SECOND_FACTOR_ADDITION,
	UNKNOWN,
}

object MultiFactorRegistry {
	@JvmField
	val resolvers = HashMap<String?, Any?>()

	@JvmField
	val assertions = HashMap<String?, Any?>()

	@JvmField
	val sessions = HashMap<String?, Any?>()
}

object TotpSecretRegistry {
	@JvmField
	val secrets = HashMap<String?, Any?>()
}

class PhoneCredentialInput(@JvmField val verificationId: String, @JvmField val smsCode: String)

class SessionReference(@JvmField val id: String)

class TotpSecretData(
	@JvmField val codeInterval: Int,
	@JvmField val codeLength: Int,
	@JvmField val enrollmentDeadline: Long,
	@JvmField val hashAlgorithm: String?,
	@JvmField val sharedSecretKey: String?,
)
