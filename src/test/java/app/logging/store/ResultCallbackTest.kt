/*
 * Checks the behaviours that ResultCallback picks by its integer kind: reflective construction,
 * multi-factor sign-in, map snapshots, task-completion replies and success hand-offs. Most tests
 * complete a TaskCompletionSource at once and read the list that ResultCallback sends through a
 * ReplyFunction to the recording endpoint, so replies holds every message in order. A success
 * reply is a one-element list holding the value; a failure is a list of code, message and null.
 */
package app.logging.store

import android.graphics.Bitmap
import app.ui.operations.AnimationOperation
import authcore.ActionCodeOutcome
import authcore.EmailInfo
import authcore.FactorResolver
import authcore.FactorSession
import authcore.ProviderQueryResult
import authcore.SignInResult
import authcore.TotpSecretInfo
import authplugin.ActionCodeInfo
import authplugin.ActionCodeOperation.EMAIL_SIGN_IN
import authplugin.ActionCodeOperation.PASSWORD_RESET
import authplugin.ActionCodeOperation.RECOVER_EMAIL
import authplugin.ActionCodeOperation.REVERT_SECOND_FACTOR_ADDITION
import authplugin.ActionCodeOperation.UNKNOWN
import authplugin.ActionCodeOperation.VERIFY_AND_CHANGE_EMAIL
import authplugin.ActionCodeOperation.VERIFY_EMAIL
import authplugin.MultiFactorRegistry
import authplugin.PhoneCredentialInput
import authplugin.PluginError
import authplugin.ReplyFunction
import authplugin.SessionReference
import authplugin.TotpSecretData
import authplugin.TotpSecretRegistry
import bridge.Endpoint
import com.google.android.gms.tasks.TaskCompletionSource
import credentials.FactorAssertion
import credentials.TotpFactorAssertion
import futures.FailureValue
import maps.SnapshotContinuation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import outcome.Done

@RunWith(RobolectricTestRunner::class)
class ResultCallbackTest {
	class Plain

	class Throwing {
		init {
			throw IllegalStateException("boom")
		}
	}

	class Counted(val count: Int) {
		val initialised = count + 1
	}

	private val replies = ArrayList<Any?>()
	private val endpoint = object : Endpoint {
		override fun reply(message: Any?) {
			replies.add(message)
		}
	}
	private val reply = ReplyFunction(endpoint, 0)

	/** Runs onComplete of [kind] on a task that finished with [result], or failed with [error]; returns the reply. */
	private fun complete(kind: Int, result: Any?, error: Exception? = null): List<*> {
		val source = TaskCompletionSource<Any>()
		if (error == null) source.setResult(result) else source.setException(error)
		// The task is already complete when onComplete runs, so the reply is recorded before this
		// returns.
		ResultCallback(reply, kind).onComplete(source.task)
		return replies.last() as List<*>
	}

	@Test
	fun constructRunsTheNoArgConstructorOrNone() {
		assertTrue(ResultCallback(Plain::class.java.getDeclaredConstructor(), 4).construct() is Plain)
		val e = assertThrows(RuntimeException::class.java) {
			ResultCallback(Throwing::class.java.getDeclaredConstructor(), 4).construct()
		}
		// The cause is the constructor's own exception rather than a reflection wrapper, and the
		// message names the constructor.
		assertEquals("boom", e.cause!!.message)
		assertTrue(e.message!!.contains("ResultCallbackTest\$Throwing()"))
		// initialised is 0, not count + 1, so kind 5 makes the object without running any
		// constructor or initialiser.
		assertEquals(0, (ResultCallback(Counted::class.java, 5).construct() as Counted).initialised)
	}

	@Test
	fun multiFactorSignInRepliesWithACredential() {
		// The registries are global, so these entries stay for any later test in the same run.
		MultiFactorRegistry.resolvers["r"] = FactorResolver("app", FactorSession("s"), "user")
		MultiFactorRegistry.assertions["totp"] = TotpFactorAssertion()
		MultiFactorRegistry.assertions["other"] = FactorAssertion()
		val handler = ResultCallback(null, 0)
		// The arguments are resolver id, phone credential and assertion id. Either a phone
		// credential or a stored assertion completes the sign-in, and the reply wraps the user in
		// two lists.
		handler.handleAuthResult(listOf("r", PhoneCredentialInput("v", "123456"), null), endpoint)
		handler.handleAuthResult(listOf("r", null, "totp"), endpoint)
		handler.handleAuthResult(listOf("missing", null, null), endpoint)
		assertEquals(listOf(listOf(listOf("user")), listOf(listOf("user")), listOf("unknown", "Resolver not found", null)), replies)
		// A stored assertion that isn't a TotpFactorAssertion throws instead of replying.
		assertThrows(IllegalArgumentException::class.java) { handler.handleAuthResult(listOf("r", null, "other"), endpoint) }
	}

	@Test
	fun snapshotResumesWithPngBytesOrAFailure() {
		val results = ArrayList<Any?>()
		val callback = ResultCallback(SnapshotContinuation { results.add(it) }, 0)
		val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
		callback.onSnapshotTaken(bitmap)
		callback.onSnapshotTaken(null)
		// 0x89 followed by P opens the PNG signature, so the bitmap is compressed as PNG and
		// recycled afterwards; a null bitmap resumes with a PluginError.
		assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), (results[0] as ByteArray).copyOf(2))
		assertTrue(bitmap.isRecycled)
		assertEquals("Snapshot failure", ((results[1] as FailureValue).exception as PluginError).code)
	}

	@Test
	fun onCompleteRepliesForEachKind() {
		// A provider result with no list replies with an empty list, not null.
		assertEquals(listOf(emptyList<Any>()), complete(6, ProviderQueryResult(null)))
		assertEquals(listOf(""), complete(8, null))
		for (kind in listOf(9, 10, 11, 13, 16, 19)) {
			assertEquals(listOf(listOf("user")), complete(kind, SignInResult("user")))
		}
		for (kind in listOf(12, 14, 15, 17, 20, 21)) {
			assertEquals(listOf(Done.INSTANCE), complete(kind, null))
		}
		assertEquals(listOf(42), complete(5, 42))
		for (kind in 5..22) {
			// In every kind, a failure gives the code unknown and the exception's message.
			assertEquals(listOf("unknown", "x", null), complete(kind, null, Exception("x")))
		}
		val notLinked = "User was not linked to an account with the given provider."
		// For kind 10 the bracketed not-linked text maps to NO_SUCH_PROVIDER, and the reply drops
		// the brackets and spaces.
		assertEquals(listOf("NO_SUCH_PROVIDER", notLinked, null), complete(10, null, Exception("[ $notLinked ]")))
		// A task that never completes has no exception, so the reply falls back to Unknown error.
		ResultCallback(reply, 5).onComplete(TaskCompletionSource<Any>().task)
		assertEquals(listOf("unknown", "Unknown error", null), replies.last())
	}

	@Test
	fun actionCodeInfoFollowsTheOperation() {
		// The index is the outcome's operation code; both 3 and 7 map to UNKNOWN.
		val operations = listOf(PASSWORD_RESET, VERIFY_EMAIL, RECOVER_EMAIL, UNKNOWN, EMAIL_SIGN_IN, VERIFY_AND_CHANGE_EMAIL, REVERT_SECOND_FACTOR_ADDITION, UNKNOWN)
		fun info(operation: Int, data: AnimationOperation?) = complete(7, ActionCodeOutcome(operation, data))[0] as ActionCodeInfo
		for (operation in 0..7) {
			val withEmail = info(operation, EmailInfo("new@x", "old@x"))
			val changesEmail = operation == 2 || operation == 5
			assertEquals(operations[operation], withEmail.operation)
			// The email is filled only for codes 0, 1, 2 and 5; code 4, EMAIL_SIGN_IN, gives null
			// even with an EmailInfo.
			assertEquals(if (operation <= 2 || operation == 5) "new@x" else null, withEmail.data.email)
			// Only 2 and 5 also carry the previous email.
			assertEquals(if (changesEmail) "old@x" else null, withEmail.data.previousEmail)
			if (!changesEmail) {
				assertNull(info(operation, null).data.email)
			}
		}
	}

	@Test
	fun sessionsAndSecretsAreStoredByKey() {
		val session = FactorSession("s")
		val reference = complete(18, session)[0] as SessionReference
		// The reply carries only an id; the session itself stays in the registry under it.
		assertSame(session, MultiFactorRegistry.sessions[reference.id])
		val secret = TotpSecretInfo(30, 6, 99L, "SHA1", "key")
		val data = complete(22, secret)[0] as TotpSecretData
		assertEquals(listOf(30, 6, 99L, "SHA1", "key"), listOf(data.codeInterval, data.codeLength, data.enrollmentDeadline, data.hashAlgorithm, data.sharedSecretKey))
		// The secret is also kept under its shared secret key, here key.
		assertSame(secret, TotpSecretRegistry.secrets["key"])
	}

	@Test
	fun onSuccessHandsTheValueOn() {
		val seen = ArrayList<Any>()
		val callback: (Any) -> Unit = { seen.add(it) }
		// Kinds 26 and 3 both call the function with the value, in call order.
		ResultCallback(callback, 26).onSuccess(1)
		ResultCallback(callback, 3).onSuccess(2)
		assertEquals(listOf(1, 2), seen)
	}
}
