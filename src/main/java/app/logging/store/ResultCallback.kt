/*
 * ResultCallback is one class whose integer kind decides what each interface method does with the
 * payload, so one class serves many callback roles. execute runs SQLite jobs on an event store: it
 * reads dropped-event counts, deletes old events after recording them as dropped, clears dropped
 * counts while stamping the metrics upload time, or schedules deliveries. construct builds objects
 * through a no-arg constructor or without running one. handleAuthResult finishes a multi-factor
 * sign-in and chains a kind-19 instance, whose onComplete maps the task result into an Outcome for
 * the reply. onComplete and onSuccess pass task results to the callback held in payload.
 */
package app.logging.store

import android.graphics.Bitmap

import authcore.ActionCodeOutcome
import authcore.EmailInfo
import authcore.FactorResolver
import authcore.FactorSession
import authcore.ProviderQueryResult
import authcore.ResolveContinuation
import authcore.SignInResult
import authcore.TotpSecretInfo

import authplugin.ActionCodeData
import authplugin.ActionCodeInfo
import authplugin.ActionCodeOperation
import authplugin.CompletionFunction
import authplugin.MultiFactorRegistry
import authplugin.PhoneCredentialInput
import authplugin.PluginError
import authplugin.ReplyFunction
import authplugin.SessionReference
import authplugin.SuccessFunction
import authplugin.TotpSecretData
import authplugin.TotpSecretRegistry

import bridge.Endpoint

import callbacks.CursorCallback

import checks.Checks

import com.google.android.gms.internal.firebase_auth_api.ApiRequest
import com.google.android.gms.internal.firebase_auth_api.FinalizeMfaSignInRequest
import com.google.android.gms.internal.firebase_auth_api.t0_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator

import core.AppHandle

import credentials.AuthStateCallback
import credentials.FactorAssertion
import credentials.PhoneCredential
import credentials.PhoneFactorAssertion
import credentials.TotpFactorAssertion

import errors.ExceptionParser

import failures.FailureFactory

import functions.TaskResultFunction

import java.io.ByteArrayOutputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.UUID

import listeners.ValueCallback

import listutil.EmptyListValue
import listutil.ListSupport

import mapping.AuthResultMapper

import maps.MapsError
import maps.SnapshotContinuation

import messaging.AuthResultHandler
import messaging.WorkScheduler

import metrics.DropReason
import metrics.HealthMetrics

import outcome.Done
import outcome.Outcome

import persistence.SqliteEventStore

import reflection.ReflectionSupport

import shared.ValueHolder

import support.StoreFunction
import support.TaskFailures

import synchronization.Executable

import textutil.TextSearch

import transport.DeliveryContext

/**
 * Each method casts payload to the type its kind needs, so a wrong pairing fails with
 * ClassCastException only when that method runs, not at construction. Kinds used are 0–2 and the
 * rest in execute, 4 and the rest in construct, 6–22 and the rest in onComplete, and 26 and the
 * rest in onSuccess.
 */
class ResultCallback(val payload: Any?, val kind: Int) : Executable, ObjectConstructor<Any?>, OnCompleteListener<Any>, AuthResultHandler, OnSuccessListener<Any> {
	override fun execute(): Any? {
		return when (this.kind) {
			0 -> {
				val payload = this.payload as SqliteEventStore
				val holder = ValueHolder(28, false)
				holder.first = null
				holder.second = ArrayList<Any?>()
				holder.third = null
				holder.label = ""
				// countsBySource and the holder are handed to CursorCallback(payload,
				// countsBySource, holder, 3), which walks the query rows; this branch only
				// supplies the empty containers.
				val countsBySource = HashMap<Any, Any>()
				val sQLiteDatabase = payload.getDatabase()
				// The read runs inside a transaction; if withCursor throws, the finally block ends
				// the transaction without marking it successful.
				sQLiteDatabase.beginTransaction()
				try {
					(SqliteEventStore.withCursor(
						sQLiteDatabase.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf()),
						CursorCallback(payload, countsBySource, holder, 3)
					) as HealthMetrics).also {
						// also returns the HealthMetrics unchanged, so it becomes the value of
						// this branch and the result of execute.
						sQLiteDatabase.setTransactionSuccessful()
					}
				} finally {
					sQLiteDatabase.endTransaction()
				}
			}

			1 -> {
				(this.payload as SqliteEventStore).let { payload ->
					val cutoff = payload.clock.getTime() - payload.config.eventCleanUpAge
					val sQLiteDatabase = payload.getDatabase()
					sQLiteDatabase.beginTransaction()
					try {
						val cutoffArgs = arrayOf(cutoff.toString())
						// Counting runs before the delete and uses the same cutoffArgs, inside
						// one transaction. This way the dropped counts per transport_name match
						// exactly the rows deleted below.
						sQLiteDatabase.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", cutoffArgs).use { cursor ->
							while (cursor.moveToNext()) {
								// One drop record per transport_name group, with the group's row
								// count and the reason MESSAGE_TOO_OLD.
								payload.recordDroppedEvent(cursor.getInt(0), DropReason.MESSAGE_TOO_OLD, cursor.getString(1))
							}
						}
						// delete returns the number of rows removed, which this branch yields as
						// the result of execute.
						val deleted = sQLiteDatabase.delete("events", "timestamp_ms < ?", cutoffArgs)
						sQLiteDatabase.setTransactionSuccessful()
						deleted
					} finally {
						// If the count loop or the delete throws, setTransactionSuccessful is
						// never reached and endTransaction rolls the delete back.
						sQLiteDatabase.endTransaction()
					}
				}
			}

			// The payload here is an Uploader, and the work runs on its metricsStore, not on the
			// Uploader itself.
			2 -> {
				((this.payload as Uploader)
					.metricsStore
				as SqliteEventStore)
					.let { payload ->
						val sQLiteDatabase = payload.getDatabase()
						sQLiteDatabase.beginTransaction()
						try {
							// Clearing the dropped counts and writing last_metrics_upload_ms share
							// one transaction, so either both take effect or neither does.
							sQLiteDatabase.compileStatement("DELETE FROM log_event_dropped").execute()
							// The timestamp is joined into the SQL text as a plain number taken
							// from the store's clock.
							sQLiteDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + payload.clock.getTime()).execute()
							sQLiteDatabase.setTransactionSuccessful()
						} finally {
							sQLiteDatabase.endTransaction()
						}
					}
				null
			}

			else -> (this.payload as ValueHolder).let { payload ->
				((payload.first as SqliteEventStore).inTransaction(StoreFunction(25)) as Iterable<DeliveryContext>)
					.forEach { context ->
						(payload.second as WorkScheduler).schedule(context, 1, false)
					}
				// Any kind other than 0, 1 or 2 reaches this branch: payload.first is the store
				// and payload.second the WorkScheduler. Each DeliveryContext from the store's
				// transaction is passed to schedule(context, 1, false), and the branch yields
				// null.
				null
			}
		}
	}

	override fun construct(): Any? {
		return when (this.kind) {
			// Kind 4 calls a no-arg constructor by reflection and wraps each reflection failure in
			// a RuntimeException.
			4 -> {
				val payload = this.payload as Constructor<*>
				try {
					payload.newInstance()
				} catch (e: InstantiationException) {
					throw RuntimeException("Failed to invoke constructor '${ReflectionSupport.describeConstructor(payload)}' with no args", e)
				} catch (e: InvocationTargetException) {
					// The cause is passed on rather than the InvocationTargetException, so the
					// error the constructor itself threw is what is reported.
					throw RuntimeException("Failed to invoke constructor '${ReflectionSupport.describeConstructor(payload)}' with no args", e.cause)
				} catch (e: IllegalAccessException) {
					throw RuntimeException(
						"Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
						e
					)
				}
			}

			else -> {
				// Every kind other than 4 allocates an instance of the Class without running any
				// constructor, so its fields keep their default values.
				val payload = this.payload as Class<*>
				try {
					UnsafeAllocator.INSTANCE.newInstance(payload)
				} catch (e: Exception) {
					throw RuntimeException(
						"Unable to create instance of $payload. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
						e
					)
				}
			}
		}
	}

	override fun handleAuthResult(instance: Any?, callback: Endpoint) {
		// The list holds the resolver key at index 0, an optional phone credential input at 1 and
		// an optional assertion key at 2.
		val methodCall = instance as List<*>
		val resolverKey = methodCall[0] as String
		val phoneCredential = methodCall[1] as PhoneCredentialInput?
		val assertionKey = methodCall[2] as String?
		val reply = ReplyFunction(callback, 8)
		val resolver = MultiFactorRegistry.resolvers[resolverKey] as FactorResolver?
		if (resolver == null) {
			reply.invoke(Outcome(FailureFactory.create(ExceptionParser.parse(Exception("Resolver not found")))))
			return
		}
		val assertion : FactorAssertion?
		if (phoneCredential != null) {
			val credential = PhoneCredential.create(phoneCredential.verificationId, phoneCredential.smsCode)
			assertion = PhoneFactorAssertion(credential)
		} else {
			// When the registry holds nothing under assertionKey, this cast of null to a non-null type
			// throws.
			assertion = MultiFactorRegistry.assertions[assertionKey] as FactorAssertion
		}
		// The FirebaseAuth instance comes from the resolver's own app name, not from the default
		// app.
		val firebaseAuth = FirebaseAuth.getInstance(AppHandle.getInstance(resolver.appName))
		val session = resolver.session
		val user = resolver.user
		val app = firebaseAuth.app
		val apiClient = firebaseAuth.apiClient
		Checks.notNull(session)
		if (assertion is PhoneFactorAssertion) {
			val sessionId: String? = session.id
			// Both assertion paths need a non-empty session id from the resolver's session before
			// any request is built.
			Checks.notEmpty(sessionId)
			val authCallback = AuthStateCallback(firebaseAuth)
			t0_2.a()
			// The phone path sends a null tenant, while the TOTP path below sends firebaseAuth.tenantId.
			val request: ApiRequest = FinalizeMfaSignInRequest(assertion, sessionId, null)
			request.setApp(app)
			request.authCallback = authCallback
			if (user != null) {
				request.user = user
			}
			// The request result passes through ResolveContinuation(resolver, 2) and then into a
			// kind-19 ResultCallback, which maps a SignInResult to a credential and sends it
			// through reply.
			apiClient.submit(request).continueWithTask(ResolveContinuation(resolver, 2)).addOnCompleteListener(ResultCallback(reply, 19))
			return
		}
		if (assertion is TotpFactorAssertion) {
			val sessionId: String? = session.id
			Checks.notEmpty(sessionId)
			val tenantId: String? = firebaseAuth.tenantId
			val authCallback = AuthStateCallback(firebaseAuth)
			val request: ApiRequest = FinalizeMfaSignInRequest(assertion, sessionId, tenantId)
			request.setApp(app)
			request.authCallback = authCallback
			if (user != null) {
				request.user = user
			}
			apiClient.submit(request).continueWithTask(ResolveContinuation(resolver, 2)).addOnCompleteListener(ResultCallback(reply, 19))
			return
		}
		// This is reached when the registry holds a FactorAssertion that is neither the phone nor
		// the TOTP type; it is thrown to the caller, not sent through reply.
		throw IllegalArgumentException("multiFactorAssertion must be either PhoneMultiFactorAssertion or TotpMultiFactorAssertion.")
	}
	fun onSnapshotTaken(bitmap: Bitmap?) {
		val continuation = this.payload as SnapshotContinuation
		// A null bitmap resumes the continuation with a MapsError failure, not with bytes.
		if (bitmap == null) {
			continuation.resumeWith(FailureFactory.create(MapsError("Snapshot failure", "Unable to take snapshot", null)))
			return
		}
		val byteArrayOutputStream = ByteArrayOutputStream()
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
		val byteArray = byteArrayOutputStream.toByteArray()
		// The bitmap is recycled only after its bytes are copied out, so it must not be used after
		// this line.
		bitmap.recycle()
		continuation.resumeWith(byteArray)
	}

	override fun onComplete(task: Task<Any>) {
		// Kinds 12, 14, 15, 17, 20 and 21 report this shared Done value on success, since their
		// tasks carry no useful result.
		val successResponse = Done.INSTANCE
		when(this.kind) {
			6 -> {
				val callback = this.payload as CompletionFunction
				if (task.isSuccessful) {
					val data = (task.result as ProviderQueryResult).methods
					// A null methods list is reported as EmptyListValue, not as null.
					callback.invoke(Outcome(if (data != null) ListSupport.toList(data) else EmptyListValue.INSTANCE))
					return
				}

				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			7 -> {
				val callback = this.payload as CompletionFunction
				if (task.isSuccessful) {
					val result = task.result as ActionCodeOutcome
					val operation = result.operation

					// Maps the numeric operation code to its enum value
					val identifier = when(operation) {
						0 -> ActionCodeOperation.PASSWORD_RESET
						1 -> ActionCodeOperation.VERIFY_EMAIL
						2 -> ActionCodeOperation.RECOVER_EMAIL
						4 -> ActionCodeOperation.EMAIL_SIGN_IN
						5 -> ActionCodeOperation.VERIFY_AND_CHANGE_EMAIL
						6 -> ActionCodeOperation.REVERT_SECOND_FACTOR_ADDITION
						else -> ActionCodeOperation.UNKNOWN
					}

					val data = result.info
					// Example: operation 0 with info present gives ActionCodeData(tag, 2), while
					// operation 0 with null info falls through to ActionCodeData(null, 3);
					// operations 2 and 5 always take the last branch, which casts info to
					// EmailInfo.
					val actionCodeData = if (data != null && (operation == 1 || operation == 0)) {
						ActionCodeData(data.getTag(), 2)
					} else if (operation != 2 && operation != 5){
						ActionCodeData(null, 3)
					} else {
						val emailInfo = data as EmailInfo
						ActionCodeData(emailInfo.state as String?, emailInfo.previousEmail)
					}

					val actionCode = ActionCodeInfo(identifier, actionCodeData)

					callback.invoke(Outcome(actionCode))
					return
				}

				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			8 -> {
				val callback = this.payload as CompletionFunction
				if (task.isSuccessful) {
					// A null string result is reported as an empty string.
					val value = (task.result as String?) ?: ""
					callback.invoke(Outcome(value))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			9 -> {
				val callback = this.payload as CompletionFunction
				if (task.isSuccessful) {
					val authResult = task.result as SignInResult
					callback.invoke(Outcome(AuthResultMapper.toCredential(authResult)))
					return
				}

				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			10 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					val authResult = task.result as SignInResult
					callback.invoke(Outcome(AuthResultMapper.toCredential(authResult)))
					return
				}
				val exception = task.exception
				val message = exception?.message
				// Only a message containing this exact text becomes NO_SUCH_PROVIDER; any other
				// failure goes through ExceptionParser.
				val errorResponse = if (message != null && TextSearch.contains(message, "User was not linked to an account with the given provider.")) {
					FailureFactory.create(PluginError(
						"NO_SUCH_PROVIDER",
						"User was not linked to an account with the given provider.",
						null)
					)
				}else {
					FailureFactory.create(ExceptionParser.parse(exception))
				}
				callback.invoke(Outcome(errorResponse))
			}
			11 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					val authResult = task.result as SignInResult
					callback.invoke(Outcome(AuthResultMapper.toCredential(authResult)))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			12 -> {
				val callback = this.payload as CompletionFunction
				if (task.isSuccessful) {
					callback.invoke(Outcome(successResponse))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			13 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					val authResult = task.result as SignInResult
					callback.invoke(Outcome(AuthResultMapper.toCredential(authResult)))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			14 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					callback.invoke(Outcome(successResponse))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			15 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					callback.invoke(Outcome(successResponse))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			16 -> {
				val callback = this.payload as CompletionFunction
				if (task.isSuccessful) {
					val authResult = task.result as SignInResult
					callback.invoke(Outcome(AuthResultMapper.toCredential(authResult)))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			17 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					callback.invoke(Outcome(successResponse))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			18 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					// The result is nullable, and null is stored in the registry as given.
					val mfaPendingCredential = task.result as FactorSession?

					// Store the session under a random key so it can be looked up later
					val sessionKey = UUID.randomUUID().toString()
					// The entry stays in the registry after the reply; the caller receives only
					// the key inside SessionReference and passes it back later to reach the
					// session.
					MultiFactorRegistry.sessions[sessionKey] = mfaPendingCredential

					val sessionReference = SessionReference(sessionKey)
					callback.invoke(Outcome(sessionReference))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			// This is the kind that handleAuthResult chains after the finalize request.
			19 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					val authResult = task.result as SignInResult
					callback.invoke(Outcome(AuthResultMapper.toCredential(authResult)))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			20 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					callback.invoke(Outcome(successResponse))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			21 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					callback.invoke(Outcome(successResponse))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			22 -> {
				val callback = this.payload as ReplyFunction
				if (task.isSuccessful) {
					val secretInfo = task.result as TotpSecretInfo
					// Secrets are keyed by their shared secret key, so a second result with the
					// same key replaces the first.
					TotpSecretRegistry.secrets[secretInfo.sharedSecretKey] = secretInfo
					val secretData = TotpSecretData(secretInfo.codeInterval, secretInfo.codeLength, secretInfo.enrollmentDeadline, secretInfo.hashAlgorithm, secretInfo.sharedSecretKey)
					callback.invoke(Outcome(secretData))
					return
				}
				callback.invoke(Outcome(TaskFailures.fromTask(task)))
			}
			else -> {
				// Any kind not listed above expects a TaskResultFunction and passes the raw task
				// result through without mapping it.
				val callback = this.payload as TaskResultFunction
				if (task.isSuccessful) {
					val data = task.result
					callback.invoke(Outcome(data))
					return
				}
				// A failed task that carries no exception is still reported, using a generic
				// "Unknown error".
				val error = task.exception ?: Exception("Unknown error")
				callback.invoke(Outcome(FailureFactory.create(error)))
			}
		}
	}

	/**
	 * Kind 26 expects a SuccessFunction; every other kind expects a ValueCallback, and both
	 * receive the value unchanged.
	 */
	override fun onSuccess(value: Any) {
		when (kind) {
			26 -> {
				(payload as SuccessFunction).invoke(value)
			}

			else -> {
				(this.payload as ValueCallback).invoke(value)
			}
		}
	}
}
