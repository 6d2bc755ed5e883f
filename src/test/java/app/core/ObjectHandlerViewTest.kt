package app.core

import android.graphics.Insets
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView
import fragments.Fragment
import fragments.FragmentController
import fragments.FragmentMenuProvider
import fragments.PermissionRequest
import io.flutter.embedding.engine.renderer.RenderSurface
import java.io.IOException
import java.util.concurrent.TimeUnit.MILLISECONDS
import mapcontrol.MapsController
import mapmodel.MapMarker
import mapplugin.MarkerRecord
import menus.CascadingPopup
import menus.MenuInfo
import menus.MenuModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import support.InsetLayoutParams
import support.LayoutHost
import surfaces.SurfaceSlot
import viewcompat.WindowInsetsState

@RunWith(RobolectricTestRunner::class)
class ObjectHandlerViewTest {
	private val app = RuntimeEnvironment.getApplication()

	@Test
	fun menuModeChangePreparesFragmentMenusUnlessTheOverflowShows() {
		var prepared = 0
		val controller = FragmentController()
		controller.store.active["f"] = object : Fragment() {
			override fun onPrepareOptionsMenu() {
				prepared++
			}
		}
		val toolbar = Toolbar()
		toolbar.menuHostHelper.menuProviders.add(FragmentMenuProvider(controller))
		val menuView = ActionMenuView()
		// The kind-16 handler gets only the menu view, whose callback is a handler on the toolbar.
		// Preparing the fragment's menu shows that the call reaches the toolbar's menu providers
		// through that callback.
		menuView.menuBuilderCallback = ObjectHandler(toolbar, 0)
		ObjectHandler(menuView, 16).onMenuModeChange(null)
		assertEquals(1, prepared)
		val popup = CascadingPopup(Handler(Looper.getMainLooper()))
		// A popup with a menu showing counts as an open overflow, so the next call on the toolbar
		// must leave prepared at 1.
		popup.showingMenus.add(MenuInfo(MenuModel()))
		toolbar.menuView.presenter = ActionMenuView.Presenter().also { it.popup = popup }
		ObjectHandler(toolbar, 0).onMenuModeChange(null)
		assertEquals(1, prepared)
	}

	@Test
	fun hoverClosesTheNextMenuAfter200ms() {
		val popup = CascadingPopup(Handler(Looper.getMainLooper()))
		val first = MenuInfo(MenuModel())
		val second = MenuInfo(MenuModel())
		popup.showingMenus.addAll(listOf(first, second))
		val handler = ObjectHandler(popup, 0)
		handler.scheduleRemoval(first.menu, null)
		handler.cancelPendingCallbacks(first.menu, null)
		handler.scheduleRemoval(first.menu, null)
		// Scheduling for a menu that isn't showing still drops the pending removal for first, so
		// nothing closes when 200 ms pass.
		handler.scheduleRemoval(MenuModel(), null)
		ShadowLooper.idleMainLooper(200, MILLISECONDS)
		assertEquals(2, popup.showingMenus.size)
		handler.scheduleRemoval(first.menu, null)
		// The removal fires at exactly 200 ms, not 199. It closes the menus after first, leaving
		// only first showing.
		ShadowLooper.idleMainLooper(199, MILLISECONDS)
		assertEquals(2, popup.showingMenus.size)
		ShadowLooper.idleMainLooper(1, MILLISECONDS)
		assertEquals(listOf(first), popup.showingMenus)
	}

	@Test
	fun removeChildAtRemovesThatChild() {
		val list = RecyclerView(app)
		val kept = View(app)
		list.addView(View(app))
		list.addView(kept)
		// The unnamed view at index 0 goes, the count drops from 2 to 1 and kept shifts to index
		// 0.
		ObjectHandler(list, 0).removeChildAt(0)
		assertEquals(1, list.childCount)
		assertSame(kept, list.getChildAt(0))
	}

	@Test
	fun markerClickIsTakenOnlyByItsCluster() {
		val controller = MapsController()
		val marker = MapMarker()
		controller.markers.byMarker[marker] = MarkerRecord("m1")
		val handler = ObjectHandler(controller, 0)
		// With no cluster controller the click is not consumed.
		assertFalse(handler.onMarkerClick(marker))
		controller.clusterController = MapsController.ClusterController()
		// A cluster controller that hasn't claimed the record's id m1 still leaves the click
		// unconsumed; adding m1 makes the handler take it.
		assertFalse(handler.onMarkerClick(marker))
		controller.clusterController!!.clickRouter.clusteredMarkerIds.add("m1")
		assertTrue(handler.onMarkerClick(marker))
	}

	@Test
	fun surfaceIsSetAndCleared() {
		val slot = SurfaceSlot()
		val handler = ObjectHandler(slot, 0)
		val surface = RenderSurface()
		handler.setSurface(surface)
		assertSame(surface, slot.surface)
		handler.clearSurface()
		assertNull(slot.surface)
	}

	@Test
	fun changedInsetsAreRecordedAndLaidOut() {
		val layout = CoordinatorLayout(app)
		val handler = ObjectHandler(layout, 0)
		val top = WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build()
		val insets = WindowInsetsState(top)
		// The handler returns the very insets it was given, records them and turns on the status
		// bar background, since the top inset is 24.
		assertSame(insets, handler.onApplyWindowInsets(layout, insets))
		assertSame(insets, layout.lastInsets)
		assertTrue(layout.drawStatusBarBackground)
		assertTrue(layout.isLayoutRequested)
		layout.layout(0, 0, 10, 10)
		// A new state wrapping equal insets counts as unchanged: the first object stays recorded,
		// and no layout is requested after layout() cleared the flag.
		handler.onApplyWindowInsets(layout, WindowInsetsState(top))
		assertSame(insets, layout.lastInsets)
		assertFalse(layout.isLayoutRequested)
		// Insets with no top inset turn the background off, and with nothing to draw the layout is
		// set to willNotDraw.
		handler.onApplyWindowInsets(layout, WindowInsetsState(WindowInsets.Builder().build()))
		assertFalse(layout.drawStatusBarBackground)
		assertTrue(layout.willNotDraw())
	}

	@Test
	fun installResultsAreLoggedAndKept() {
		val receiver = ProfileInstallReceiver()
		val handler = ObjectHandler(receiver, 0)
		val error = IOException()
		handler.onInstallResult(7, error)
		handler.onInstallResult(9, null)
		handler.onInstallResult(1, null)
		handler.onProfileCompressed()
		val logs = ShadowLog.getLogsForTag("ProfileInstaller")
		// Code 7 logs RESULT_IO_EXCEPTION, 9 an empty message and 1 RESULT_INSTALL_SUCCESS. The
		// diagnostic call adds a fourth entry, all under the tag ProfileInstaller.
		assertEquals(listOf("RESULT_IO_EXCEPTION", "", "RESULT_INSTALL_SUCCESS", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logs.map { it.msg })
		assertEquals(Log.ERROR, logs[0].type)
		assertSame(error, logs[0].throwable)
		assertEquals(Log.DEBUG, logs[2].type)
		// The receiver ends with 1, the code of the last install result.
		assertEquals(1, receiver.resultCode)
	}

	@Test
	fun boundsFollowPaddingInsetsAndMargins() {
		val group = FrameLayout(app)
		group.setPadding(8, 0, 24, 0)
		group.layout(0, 0, 400, 100)
		val first = View(app)
		group.addView(first)
		val view = View(app)
		view.layoutParams = InsetLayoutParams(0, 0).apply {
			decorInsets.set(8, 0, 8, 0)
			leftMargin = 16
			rightMargin = 16
		}
		// The view is never added to the group, so its bounds come from its own position and
		// layout params alone.
		view.layout(100, 0, 300, 10)
		val handler = ObjectHandler(LayoutHost(group), 0)
		// The parent end is the width minus the right padding, 400 - 24 = 376; the start is the
		// left padding, 8.
		assertEquals(376, handler.getParentEnd())
		assertEquals(8, handler.getParentStart())
		assertSame(first, handler.getChildAt(0))
		// The child start subtracts the decor inset and the margin from its left, 100 - 8 - 16 =
		// 76; the end adds them, 300 + 8 + 16 = 324.
		assertEquals(76, handler.getChildStart(view))
		assertEquals(324, handler.getChildEnd(view))
	}

	@Test
	fun permissionResultsConsumeTheOldestRequest() {
		val controller = FragmentController()
		var delivered: List<Any>? = null
		controller.store.active["known"] = object : Fragment() {
			override fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
				delivered = permissions.toList() + grantResults.toList()
			}
		}
		controller.permissionRequests.add(PermissionRequest("known"))
		controller.permissionRequests.add(PermissionRequest("gone"))
		val handler = ObjectHandler(controller, 0)
		val grants = mapOf("android.permission.CAMERA" to true, "android.permission.RECORD_AUDIO" to false)
		// The first result takes known and delivers to it, the second takes gone and finds no
		// fragment, and the third finds the queue empty; the two logged lines record the last two
		// cases.
		repeat(3) { handler.onActivityResult(grants) }
		assertEquals(
			listOf("Permission request result delivered for unknown Fragment gone", "No permissions were requested for $handler"),
			ShadowLog.getLogsForTag("FragmentManager").map { it.msg }
		)
		// The permission names come in the map's insertion order, then true and false become 0 and
		// -1, PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
		assertEquals(listOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO", 0, -1), delivered)
	}
}
