/*
 * Value types for sign-in results, action codes, second-factor resolution and TOTP secrets, plus a
 * continuation that wraps a finished sign-in task's user in a SignInResult.
 */
package authcore

import app.ui.operations.AnimationOperation
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class SignInResult(@JvmField val user: Any?)

class ProviderQueryResult(@JvmField val methods: List<String>?)

class ActionCodeOutcome(@JvmField val operation: Int, @JvmField val info: AnimationOperation?)

/** An action code's email ([state]) and the email it replaced. */
class EmailInfo(email: String?, @JvmField val previousEmail: String?) : AnimationOperation(0) {
	init {
		// The email is kept in the inherited state field rather than in a field of its own.
		state = email
	}
}

class FactorSession(@JvmField val id: String?)

class FactorResolver(@JvmField val appName: String, @JvmField val session: FactorSession, @JvmField val user: Any?)

class TotpSecretInfo(
	@JvmField val codeInterval: Int,
	@JvmField val codeLength: Int,
	@JvmField val enrollmentDeadline: Long,
	@JvmField val hashAlgorithm: String?,
	@JvmField val sharedSecretKey: String?,
)

/** Passes a failure on, and turns the signed-in user into a [SignInResult]. */
class ResolveContinuation(resolver: FactorResolver, kind: Int) : Continuation<Any, Task<Any>> {
	override fun then(task: Task<Any>): Task<Any> {
		// A fresh task is returned, so the rest of the chain sees the wrapped result instead of
		// the raw user.
		val source = TaskCompletionSource<Any>()
		if (task.isSuccessful) {
			// task.result is read only after success, because reading it on a failed task throws.
			source.setResult(SignInResult(task.result))
		} else {
			source.setException(task.exception!!)
		}
		return source.task
	}
}
