/*
 * Adapts one object to many listener, callback and provider interfaces. Each instance pairs an
 * integer kind with a target, and each method casts the target to the one type that method needs.
 * Both fields are set once by a constructor. The kind picks a branch in accept, onMenuModeChange
 * and toString, and the int-only constructor builds its own target. Calling a method on an
 * instance whose target has another type fails with ClassCastException. The companion keeps one
 * shared instance built from the application context, and it checks arguments before creating
 * sign-in provider builders.
 */
package app.core

import android.content.Context
import android.content.pm.PackageManager
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView
import activityresult.ResultCallback
import appwidget.MenuHoverListener
import async.SettableResult
import authapi.AuthApi
import authapi.AuthClient
import authapi.AuthService
import authapi.AuthTaskCallback
import authapi.BinderProxy
import authapi.ParcelCodec
import authrequest.AuthRequest
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.internal.Gradient
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.api.internal.TaskResultListener
import com.google.android.gms.internal.firebase_auth_api.FacebookSignIn
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import coordinator.CoordinatorParams
import fragments.FragmentController
import futures.FailureValue
import futures.FutureCore
import gmscommon.Checks
import gmscommon.GmsServiceClient
import heatmap.Gradients
import heatmap.HeatmapBuilder
import heatmapsink.HeatmapSink
import inject.ContextProvider
import io.flutter.embedding.engine.renderer.RenderSurface
import java.util.LinkedHashMap
import java.util.Objects
import loaders.RequestTracker
import locationapi.ListenerHolderRef
import locationapi.LocationClient
import locationapi.LocationParcels
import locationapi.LocationService
import locationapi.LocationTaskCallback
import locationsettings.SettingsRequest
import mapcontrol.MapsController
import mapmodel.MapMarker
import mapmodel.RemoteFailure
import mapmodel.VisibleArea
import mapplugin.MarkerClickListener
import mapplugin.MarkerRecord
import mapproxy.ProjectionProxy
import mapsapi.MapsListener
import menus.CascadingPopup
import menus.MenuItemModel
import menus.MenuModel
import org.json.JSONException
import parcels.ParcelReader
import profiles.InstallDiagnostics
import providers.ValueProvider
import results.LoadResult
import runnables.MenuHoverAction
import stateflow.MutableState
import states.EmptyState
import states.FinalState
import states.InitialState
import states.RankedState
import states.ViewState
import support.BoundsCallback
import support.InsetLayoutParams
import support.LayoutHost
import support.ProviderBuilder
import surfaces.SurfaceCallback
import surfaces.SurfaceSlot
import symbols.Sentinels
import transforms.FixedTransform
import transforms.Measurer
import transforms.OffsetTransform
import transforms.Transform
import viewcompat.InsetsListener
import viewcompat.WindowInsetsState

/**
 * Holds no state beyond kind and target, so every behaviour depends on what target is and on which
 * constructor chose kind.
 */
class ObjectHandler :
    InsetsListener,
    RemoteCall,
    MapsListener,
    ValueProvider,
    ResultCallback,
    TaskResultListener,
    HeatmapSink,
    MarkerClickListener,
    MenuHoverListener,
    SurfaceCallback,
    InstallDiagnostics,
    BoundsCallback
{
    // Selects a branch in methods that serve more than one target type; for example 3 selects the
    // auth call in accept, 16 the ActionMenuView path and 19 the bracketed toString.
    @JvmField
    val kind: Int

    // The object every method works on; each method casts it to its own expected type.
    @JvmField
    val target: Any?

    constructor(api: AuthApi?, request: AuthRequest?) {
        // Kind 3 routes accept to the auth branch, which writes this request into the outgoing
        // parcel.
        kind = 3
        target = request
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    // Builds the storage-backed instance used by getInstance and clearPreferences; kind 0 leaves
    // it on the default branches.
    constructor(context: Context) {
        kind = 0
        val storage = ObjectHandlerSupport.getInstance(context)
        target = storage
        storage.loadAccount()
        val accountKey = storage.readString("defaultGoogleSignInAccount")
        // Options are looked up only when a default account key is stored, under a key derived
        // from that account.
        if (!TextUtils.isEmpty(accountKey)) {
            val optionsJson = storage.readString(ObjectHandlerSupport.keyFor("googleSignInOptions", accountKey))
            if (optionsJson != null) {
                try {
                    GoogleSignInOptions.fromJson(optionsJson)
                } catch (e: JSONException) {
                    // Stored options that fail to parse are ignored.
                }
            }
        }
    }

    // Kinds 22 and 25 build their own target, and every other kind gets a heatmap builder.
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // The true argument makes iteration follow access order, least recently used first,
            // instead of insertion order.
            22 -> target = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            25 -> target = MutableState(InitialState.INSTANCE)
            else -> {
                // The defaults of radius 20 and opacity 0.7 fall inside the ranges that setRadius
                // (10 to 50) and setOpacity (0 to 1) enforce.
                val builder = HeatmapBuilder()
                builder.radius = 20
                builder.gradient = Gradients.DEFAULT
                builder.opacity = 0.7
                target = builder
            }
        }
    }

    // For kind 16 it forwards to the menu view's callback, if one is set. Otherwise it asks every
    // toolbar menu provider to prepare its menu again.
    fun onMenuModeChange(menu: MenuModel?) {
        when (kind) {
            16 -> {
                val callback = (target as ActionMenuView).menuBuilderCallback
                callback?.onMenuModeChange(menu)
            }
            else -> {
                val toolbar = target as Toolbar
                val presenter = toolbar.menuView.presenter
                if (presenter != null) {
                    val popup = presenter.popup
                    // While the overflow popup is showing, the menus are left as they are.
                    if (popup != null && popup.isShowing()) {
                        return
                    }
                }
                for (provider in toolbar.menuHostHelper.menuProviders) {
                    provider.host.dispatchPrepareMenu()
                }
            }
        }
    }

    // Removes only messages posted with this menu as token, such as the delayed hover action that
    // scheduleRemoval posts.
    override fun cancelPendingCallbacks(menu: MenuModel?, item: MenuItem?) {
        (target as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    fun removeChildAt(index: Int) {
        val recyclerView = target as RecyclerView
        val child = recyclerView.getChildAt(index)
        if (child != null) {
            // The detach notice and the cleared animation come before removal, so the child leaves
            // no running animation behind.
            RecyclerView.dispatchChildDetached(child)
            child.clearAnimation()
        }
        recyclerView.removeViewAt(index)
    }

    // Completes the future with a failure only if it has no value yet; if another result is
    // already stored, the compare-and-set fails and this call changes nothing.
    fun setFailure(e: Exception?) {
        val future = target as SettableResult
        val failure = FailureValue(e)
        if (FutureCore.ATOMIC.casValue(future, null, failure)) {
            FutureCore.complete(future)
        }
    }

    // Merges newState into the stored state. Empty or initial states are replaced, a ranked state
    // is replaced only by a higher rank, a final state is kept, and any other type throws. For
    // example, stored rank 2 with new rank 3 stores the new state, while new rank 2 or 1 keeps the
    // old one.
    fun updateState(newState: ViewState) {
        val state = target as MutableState
        // Retry until the merged state is stored without interference.
        do {
            var current: Any? = MutableState.STATE.get(state)
            // Sentinels.NULL stands for a stored null, so it is turned into null here and back
            // into the sentinel before the compare-and-set.
            var update: Any? = Sentinels.NULL
            if (current === update) {
                current = null
            }
            var merged = current as ViewState?
            if (merged !is EmptyState && merged != InitialState.INSTANCE) {
                if (merged !is RankedState) {
                    if (merged !is FinalState) {
                        throw NoWhenBranchMatchedException()
                    }
                } else if (newState.rank > merged.rank) {
                    merged = newState
                }
            } else {
                merged = newState
            }
            if (current == null) {
                current = update
            }
            if (merged != null) {
                update = merged
            }
        } while (!state.casState(current, update))
    }

    // Holds both this object's monitor and the storage lock while clearing, so other users of that
    // lock never see a half-cleared edit.
    @Synchronized
    fun clearPreferences() {
        val storage = target as ObjectHandlerSupport
        val lock = storage.lock
        lock.lock()
        try {
            storage.prefs.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    override fun setRadius(radius: Int) {
        (target as HeatmapBuilder).radius = radius
        // Accepted radii run from 10 through 50 inclusive; 9 and 51 throw.
        if (10 > radius || radius >= 51) {
            throw IllegalArgumentException("Radius not within bounds.")
        }
    }

    override fun setPoints(points: ArrayList<*>) {
        val builder = target as HeatmapBuilder
        builder.data = points
        // An empty point list throws IllegalArgumentException.
        if (points.isEmpty()) {
            throw IllegalArgumentException("No input points.")
        }
    }

    // Each branch writes a request parcel whose field order must match what the remote service
    // reads. The callback binder wraps the task completion source, so the remote reply completes
    // the caller's task.
    override fun accept(client: Any?, source: Any?) {
        when (kind) {
            3 -> {
                val request = target as AuthRequest
                val serviceClient: GmsServiceClient = client as AuthClient
                val completionSource = source as TaskCompletionSource<*>
                val callback = AuthTaskCallback(0, completionSource)
                val service: BinderProxy = serviceClient.getService() as AuthService
                val parcel = Parcel.obtain()
                // The auth parcel starts with the interface token, then the callback, then the
                // request.
                parcel.writeInterfaceToken(service.descriptor)
                parcel.writeStrongBinder(callback)
                ParcelCodec.writeParcelable(parcel, request)
                service.call(parcel, 2)
            }
            else -> {
                val completionSource = source as TaskCompletionSource<*>
                val serviceClient: GmsServiceClient = client as LocationClient
                // Settings go first, then the callback, then a null string, and a null request
                // fails the argument check before any parcel is used.
                val settingsRequest = target as SettingsRequest?
                Checks.checkArgument("locationSettingsRequest can't be null", settingsRequest != null)
                val service: BinderProxy = serviceClient.getService() as LocationService
                val callback = LocationTaskCallback(0, completionSource)
                val parcel = service.obtainData()
                LocationParcels.writeParcelable(parcel, settingsRequest)
                parcel.writeStrongBinder(callback)
                parcel.writeString(null)
                service.callVoid(parcel, 63)
            }
        }
    }

    override fun setGradient(gradient: Gradient?) {
        (target as HeatmapBuilder).gradient = gradient
    }

    override fun setOpacity(d: Double) {
        (target as HeatmapBuilder).opacity = d
        // The negated comparisons also reject NaN, because every comparison with NaN is false.
        if (!(0.0 <= d) || !(d <= 1.0)) {
            throw IllegalArgumentException("Opacity must be in range [0, 1]")
        }
    }

    override fun setMaxIntensity(value: Double) {
        (target as HeatmapBuilder).maxIntensity = value
    }

    // Looks up the marker's record in the controller's marker map and asks the cluster click
    // router to handle its id. It returns true only when cluster handling exists and the router
    // takes the click, and false otherwise.
    override fun onMarkerClick(marker: MapMarker?): Boolean {
        val controller = target as MapsController
        val clusters = controller.clusterController
        if (clusters != null) {
            val record = controller.markers.byMarker.get(marker) as MarkerRecord
            if (clusters.clickRouter.handleClick(record.markerId)) {
                return true
            }
        }

        return false
    }

    override fun onNoOp() {}

    override fun clearSurface() {
        (target as SurfaceSlot).surface = null
    }

    // Supplies the package name of the provided context and throws if that name is null.
    override fun get(): Any {
        val packageName = (target as ContextProvider).get().packageName
        if (packageName == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return packageName
    }

    // Acts only when the insets differ from the last ones seen, which avoids repeated layout
    // passes for identical insets. The status bar background is drawn only when there is a top
    // inset. The layout skips drawing only if it has neither that background nor a background of
    // its own.
    override fun onApplyWindowInsets(view: View?, insets: WindowInsetsState): WindowInsetsState {
        val impl = insets.impl
        val layout = target as CoordinatorLayout
        if (!Objects.equals(layout.lastInsets, insets)) {
            layout.lastInsets = insets
            val hasTopInset = insets.topInset() > 0
            layout.drawStatusBarBackground = hasTopInset
            layout.setWillNotDraw(!hasTopInset && layout.background == null)
            if (!impl.isConsumed()) {
                val childCount = layout.childCount
                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    if (child.fitsSystemWindows && (child.layoutParams as CoordinatorParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                }
            }
            // Runs after every change so the children are measured again with the new insets.
            layout.requestLayout()
        }

        return insets
    }

    override fun onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    // For example, a width of 400 with right padding 16 gives an end of 384.
    override fun getParentEnd(): Int {
        val host = target as LayoutHost
        return host.layoutWidth - host.rightPadding()
    }

    // Cancels every pending hover action, finds the hovered menu among the showing menus and posts
    // a new action 200 ms later for the menu after it, or null if it is the last. With three menus
    // showing and the hover on index 1, next is index 2. The menu is the message token, so
    // cancelPendingCallbacks can remove it.
    override fun scheduleRemoval(menu: MenuModel?, item: MenuItemModel?) {
        val popup = target as CascadingPopup
        val handler = popup.handler
        handler.removeCallbacksAndMessages(null)
        val showing = popup.showingMenus
        val size = showing.size
        var index = 0
        // Find the position of the hovered menu among the showing ones.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === showing[index].menu) {
                break
            }
            index++
        }
        // A menu that is not showing gets no new action, although the earlier ones are already
        // removed.
        if (index == -1)
            return
        index++
        val next = if (index < showing.size) showing[index] else null
        handler.postAtTime(MenuHoverAction(this, next, item, menu, 1), menu, SystemClock.uptimeMillis() + 200L)
    }

    // Subtracts decor inset and left margin; left 100, inset 8 and margin 4 give 88.
    override fun getChildStart(view: View): Int {
        val params = view.layoutParams as InsetLayoutParams
        return view.left - params.decorInsets.left - params.leftMargin
    }

    // Maps the code to a label, logs it and stores the code on the receiver. Codes 6, 7 and 8 are
    // logged as errors with data as the throwable, and codes without a label log an empty message.
    override fun onInstallResult(code: Int, data: Any?) {
        val str: String
        when (code) {
            1 -> str = "RESULT_INSTALL_SUCCESS"
            2 -> str = "RESULT_ALREADY_INSTALLED"
            3 -> str = "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> str = "RESULT_NOT_WRITABLE"
            5 -> str = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> str = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> str = "RESULT_IO_EXCEPTION"
            8 -> str = "RESULT_PARSE_EXCEPTION"
            10 -> str = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> str = "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> str = ""
        }
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", str)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    // Converts the map of permission to Boolean into parallel name and result arrays for the
    // oldest pending request. Requests are taken first in, first out, so results must arrive in
    // the order the requests were made.
    override fun onActivityResult(result: Any?) {
        val grants = result as Map<*, *>
        val controller = target as FragmentController
        val permissions = grants.keys.map { it as String }.toTypedArray()
        val values = ArrayList<Any?>(grants.values)
        val grantResults = IntArray(values.size)
        for (i in 0 until values.size) {
            // true maps to granted and false to denied. Order follows the map's iteration order.
            grantResults[i] = if (values[i] as Boolean) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        val request = controller.permissionRequests.pollFirst()
        // With no pending request, the result is dropped after a warning.
        if (request == null) {
            Log.w("FragmentManager", "No permissions were requested for $this")
            return
        }
        val who = request.fragmentKey
        val fragment = controller.store.findActive(who)
        // If the requesting fragment is no longer active, the result is logged and discarded.
        if (fragment == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment $who")
        } else {
            fragment.onRequestPermissionsResult(permissions, grantResults)
        }
    }

    // Marks the registration inactive and reads its key under the registration's lock, then
    // unregisters outside the lock. A null key means nothing is unregistered.
    override fun onTaskResult(result: Any?) {
        val registration = (target as ListenerHolderRef).registration

        val listenerKey = synchronized(registration) {
            registration.registered = false
            registration.holder.listenerKey
        }

        if (listenerKey != null) {
            registration.api.unregister(listenerKey, 2441)
        }
    }

    override fun setSurface(surface: RenderSurface?) {
        (target as SurfaceSlot).surface = surface
    }

    override fun getParentStart(): Int {
        return (target as LayoutHost).leftPadding()
    }

    override fun getChildAt(index: Int): View? {
        return (target as LayoutHost).childAtIndex(index)
    }

    // Adds the decor inset and right margin to the view's right edge, mirroring getChildStart.
    override fun getChildEnd(view: View): Int {
        val params = view.layoutParams as InsetLayoutParams
        return view.right + params.decorInsets.right + params.rightMargin
    }

    override fun toString(): String {
        // Kind 19 treats the target as a String and shows it in angle brackets, for example
        // "<name>".
        if (kind == 19) {
            return "<" + (target as String) + ">"
        }
        return super.toString()
    }

    // Fixed transforms are returned unchanged; any other transform, including null, is wrapped
    // with the negated offset of the measurer.
    fun createTransform(transform: Transform?): Transform {
        if (transform is FixedTransform) {
            return transform
        }
        return OffsetTransform(-(target as Measurer).offset(), transform)
    }

    fun getState(): ViewState? {
        val state = target as MutableState
        val current = MutableState.STATE.get(state)
        // Turns the null sentinel back into a real null, matching what updateState stores.
        return (if (current === Sentinels.NULL) null else current) as ViewState?
    }

    // Sends an empty request and reads the visible area from the reply. The reply is recycled once
    // it has been read, and a RemoteException is rethrown as RemoteFailure.
    fun getVisibleArea(): VisibleArea? {
        try {
            val proxy: BinderProxy = target as ProjectionProxy
            val reply = proxy.callForReply(proxy.obtainData(), 3)
            val area = ParcelReader.readParcelable(reply, VisibleArea.CREATOR)
            reply.recycle()
            return area
        } catch (e: RemoteException) {
            throw RemoteFailure(e)
        }
    }

    // Stores the result before notifying, so every pending listener can read it. Then it empties
    // the pending list and clears the current request.
    fun onResultReady(result: LoadResult?) {
        val tracker = target as RequestTracker
        tracker.result = result
        val iterator = tracker.pending.iterator()
        while (iterator.hasNext()) {
            iterator.next().notifyReady()
        }
        tracker.pending.clear()
        tracker.current = null
    }

    companion object {
        @JvmField
        var instance: ObjectHandler? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ObjectHandler {
            // Only the application context is kept, so the shared instance does not hold an
            // activity or another short-lived context.
            val applicationContext = context.applicationContext
            // The class lock guards both the check and the assignment, so concurrent first calls
            // create only one instance.
            return synchronized(ObjectHandler::class.java) {
                var current = instance
                if (current == null) {
                    current = ObjectHandler(applicationContext)
                    instance = current
                }
                current
            }
        }

        @JvmStatic
        fun newProviderBuilder(providerId: String, auth: FirebaseAuth): ProviderBuilder {
            Checks.checkNotEmpty(providerId)
            Checks.checkNotNull(auth)
            // Facebook is rejected unless the auth instance passes the FacebookSignIn.isAllowed
            // check.
            if ("facebook.com" == providerId && !FacebookSignIn.isAllowed(auth.app)) {
                throw IllegalArgumentException("Sign in with Facebook is not supported via this method; the Facebook TOS dictate that you must use the Facebook Android SDK for Facebook login.")
            }
            return ProviderBuilder(providerId, auth)
        }
    }
}
