/*
 * Checks the ObjectHandler forms built from plain data, each chosen by the constructor arguments.
 * They cover the sign-in store singleton, an access-ordered map, rank-based state merging, heatmap
 * defaults and range checks, one-shot future failure, provider, naming and transform forms,
 * batched load notification, and provider builder checks. Each test builds fresh handlers, except
 * the sign-in test, which shares process-wide instances.
 */
package app.core

import async.SettableResult
import com.google.firebase.auth.FirebaseAuth
import core.AppHandle
import futures.FailureValue
import heatmap.Gradients
import heatmap.HeatmapBuilder
import inject.ContextProvider
import loaders.RequestTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import requests.PendingRequest
import results.LoadResult
import states.EmptyState
import states.FinalState
import states.InitialState
import states.RankedState
import states.ViewState
import transforms.FixedTransform
import transforms.Measurer
import transforms.OffsetTransform

@RunWith(RobolectricTestRunner::class)
class ObjectHandlerDataTest {
	private val app = RuntimeEnvironment.getApplication()

	@Test
	fun signInStoreIsOnePerProcessAndClears() {
		val store = ObjectHandlerSupport.getInstance(app)
		// Seeds a default account "a" with its account and options entries, so loadAccount finds
		// "{}" through the two-step lookup.
		store.prefs.edit().putString("defaultGoogleSignInAccount", "a").putString("googleSignInAccount:a", "{}")
			.putString("googleSignInOptions:a", "{}").commit()
		val handler = ObjectHandler.getInstance(app)
		assertSame(handler, ObjectHandler.getInstance(app))
		assertSame(store, handler.target)
		assertEquals("{}", store.loadAccount())
		// Options that can't be parsed must not change which store a new handler wraps.
		store.prefs.edit().putString("googleSignInOptions:a", "not json").commit()
		assertSame(store, ObjectHandler(app).target)
		handler.clearPreferences()
		// Clearing empties the whole preferences file, so the account lookup then returns null.
		assertTrue(store.prefs.all.isEmpty())
		assertNull(store.loadAccount())
	}

	@Test
	fun accessOrderedMapIteratesLeastRecentFirst() {
		@Suppress("UNCHECKED_CAST")
		val map = ObjectHandler(22).target as MutableMap<String, Int>
		map["a"] = 1
		map["b"] = 2
		// Reading "a" moves it to the end, so iteration gives b and then a.
		map["a"]
		assertEquals(listOf("b", "a"), map.keys.toList())
	}

	@Test
	fun updateStateMergesByRank() {
		val handler = ObjectHandler(25)
		assertSame(InitialState.INSTANCE, handler.getState())
		val low = RankedState(1)
		handler.updateState(low)
		// An equal rank does not replace the current state, so low stays.
		handler.updateState(RankedState(1))
		assertSame(low, handler.getState())
		val high = RankedState(2)
		handler.updateState(high)
		assertSame(high, handler.getState())

		val other = ObjectHandler(25)
		other.updateState(EmptyState())
		val final = FinalState()
		other.updateState(final)
		// Once a final state is set, a later ranked state is ignored.
		other.updateState(RankedState(9))
		assertSame(final, other.getState())

		val unknown = ObjectHandler(25)
		unknown.updateState(ViewState(0))
		// A plain ViewState matches no branch of the merge, so the next update throws.
		assertThrows(NoWhenBranchMatchedException::class.java) { unknown.updateState(RankedState(1)) }
	}

	@Test
	fun heatmapStartsAtDefaultsAndChecksAfterSetting() {
		val handler = ObjectHandler(0)
		val builder = handler.target as HeatmapBuilder
		assertEquals(20, builder.radius)
		assertEquals(0.7, builder.opacity, 0.0)
		assertSame(Gradients.DEFAULT, builder.gradient)
		// Radius 10 and 50, and opacity 0 and 1, are the inclusive ends of the allowed ranges.
		handler.setRadius(10)
		handler.setRadius(50)
		handler.setOpacity(0.0)
		handler.setOpacity(1.0)
		for (radius in listOf(9, 51)) {
			assertThrows(IllegalArgumentException::class.java) { handler.setRadius(radius) }
			// The rejected radius is still stored, because the value is set before it is checked.
			assertEquals(radius, builder.radius)
		}
		// NaN fails just as out-of-range values do.
		for (opacity in listOf(-0.1, 1.1, Double.NaN)) {
			assertThrows(IllegalArgumentException::class.java) { handler.setOpacity(opacity) }
		}
		val empty = ArrayList<Any>()
		assertThrows(IllegalArgumentException::class.java) { handler.setPoints(empty) }
		// Empty points are likewise stored before the check throws.
		assertSame(empty, builder.data)
		handler.setMaxIntensity(3.0)
		assertEquals(3.0, builder.maxIntensity, 0.0)
		handler.setGradient(null)
		assertNull(builder.gradient)
	}

	@Test
	fun setFailureCompletesTheFutureOnce() {
		val future = SettableResult()
		var runs = 0
		future.listeners.add(Runnable { runs++ })
		val handler = ObjectHandler(future, 8)
		val first = IllegalStateException()
		handler.setFailure(first)
		future.listeners.add(Runnable { runs++ })
		// The second failure loses: the first exception stays, and the listener added in between
		// is not run.
		handler.setFailure(IllegalArgumentException())
		assertSame(first, (future.value as FailureValue).exception)
		assertEquals(1, runs)
	}

	@Test
	fun providerNameAndTransform() {
		assertEquals(app.packageName, ObjectHandler(ContextProvider(app), 13).get())
		// The name form wraps the string in angle brackets.
		assertEquals("<x>", ObjectHandler("x", 19).toString())
		val transforms = ObjectHandler(Measurer(12), 20)
		val fixed = FixedTransform()
		assertSame(fixed, transforms.createTransform(fixed))
		val shifted = transforms.createTransform(null) as OffsetTransform
		// With no transform given, the result is shifted by the negated measurer offset, so 12
		// gives -12.
		assertEquals(-12, shifted.offset)
	}

	@Test
	fun onResultReadyNotifiesEachPendingRequestOnce() {
		val tracker = RequestTracker()
		val seen = ArrayList<LoadResult?>()
		tracker.pending.add(PendingRequest(tracker) { seen.add(it) })
		tracker.pending.add(PendingRequest(tracker) { seen.add(it) })
		val result = LoadResult()
		val handler = ObjectHandler(tracker, 21)
		handler.onResultReady(result)
		handler.onResultReady(result)
		// Both requests see the result on the first call; the queue is then empty, so the second
		// call notifies no one.
		assertEquals(listOf(result, result), seen)
		assertSame(result, tracker.result)
		assertTrue(tracker.pending.isEmpty())
	}

	@Test
	fun newProviderBuilderRefusesEmptyIdAndFacebook() {
		val auth = FirebaseAuth.getInstance(AppHandle.getInstance("app"))
		assertThrows(IllegalArgumentException::class.java) { ObjectHandler.newProviderBuilder("", auth) }
		// An empty id, and a provider id the builder refuses by name, both throw; other ids pass
		// through.
		assertThrows(IllegalArgumentException::class.java) { ObjectHandler.newProviderBuilder("facebook.com", auth) }
		assertEquals("github.com", ObjectHandler.newProviderBuilder("github.com", auth).providerId)
	}
}
