/*
 * Checks how ObjectHandler calls remote services through a PlayServicesBinder built around the
 * visible area declared here. Auth and settings requests must be answered through the task source,
 * and a null settings request is refused before any call. The visible area must survive a parcel
 * round trip, and a task result must release a listener registration.
 */
package app.core

import android.os.Binder
import android.os.Parcel
import android.os.RemoteException
import authapi.AuthApi
import authapi.AuthClient
import authrequest.AuthRequest
import com.google.android.gms.PlayServicesBinder
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.ListenerKey
import com.google.android.gms.tasks.TaskCompletionSource
import locationapi.ListenerHolderRef
import locationapi.LocationApi
import locationapi.LocationClient
import locationsettings.SettingsRequest
import mapmodel.RemoteFailure
import mapmodel.VisibleArea
import mapproxy.ProjectionProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObjectHandlerBinderTest {
	private val area = VisibleArea(1.0, 2.0, 3.0, 4.0)
	private val services = PlayServicesBinder(area)

	@Test
	fun authRequestIsAnsweredThroughTheCallback() {
		val source = TaskCompletionSource<Any>()
		// A request with a scope completes the task with that scope; a null scope fails it with a
		// fixed message.
		ObjectHandler(AuthApi(), AuthRequest("email")).accept(AuthClient(services), source)
		assertEquals("email", source.task.result)
		val refused = TaskCompletionSource<Any>()
		ObjectHandler(AuthApi(), AuthRequest(null)).accept(AuthClient(services), refused)
		assertEquals("Nothing was asked for", refused.task.exception!!.message)
	}

	@Test
	fun settingsRequestIsAnsweredAndNoneIsRefused() {
		val source = TaskCompletionSource<Any>()
		ObjectHandler(SettingsRequest("gps"), 10).accept(LocationClient(services), source)
		assertEquals("gps", source.task.result)
		val e = assertThrows(IllegalArgumentException::class.java) {
			// The check throws at once instead of failing the task.
			ObjectHandler(null, 10).accept(LocationClient(services), TaskCompletionSource<Any>())
		}
		assertEquals("locationSettingsRequest can't be null", e.message)
	}

	@Test
	fun visibleAreaComesOverTheProjectionBinder() {
		assertEquals(area, ObjectHandler(ProjectionProxy(services), 0).getVisibleArea())
		val broken = object : Binder() {
			// A RemoteException from the binder must reach the caller wrapped as RemoteFailure.
			override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean = throw RemoteException("gone")
		}
		assertThrows(RemoteFailure::class.java) { ObjectHandler(ProjectionProxy(broken), 0).getVisibleArea() }
	}

	@Test
	fun taskResultReleasesTheListener() {
		val api = LocationApi()
		val key = ListenerKey()
		api.listeners[key] = Any()
		val registration = ListenerHolderRef.Registration(true, ListenerHolder(key), api)
		// After the result, the registration is marked unregistered and its listener is removed
		// from the API by key.
		ObjectHandler(ListenerHolderRef(registration), 0).onTaskResult(null)
		assertFalse(registration.registered)
		assertTrue(api.listeners.isEmpty())
	}
}
