/*
 * A small fragment model: a store of active fragments by key, a controller that passes menu
 * preparation to each of them, and records for permission requests and fragment state changes.
 */
package fragments

import android.view.View
import java.util.ArrayDeque

open class Fragment {
	@JvmField
	var view: View? = null

	open fun onPrepareOptionsMenu() {}

	open fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {}
}

class FragmentStore {
	@JvmField
	val active = HashMap<String, Fragment>()

	/**
	 * Null when no fragment is active under that key.
	 */
	fun findActive(who: String): Fragment? = active[who]
}

class FragmentController {
	@JvmField
	val permissionRequests = ArrayDeque<PermissionRequest>()

	@JvmField
	val store = FragmentStore()

	fun dispatchPrepareMenu() {
		for (fragment in store.active.values) {
			fragment.onPrepareOptionsMenu()
		}
	}
}

class FragmentMenuProvider(@JvmField val host: FragmentController)

class FragmentOperation(@JvmField val fragment: Fragment, @JvmField val finalState: Int)

class PermissionRequest(@JvmField val fragmentKey: String)
