/*
 * Stand-in for AndroidX's RecyclerView: a frame; dispatchChildDetached(child) has no listeners to
 * tell here.
 */
package androidx.recyclerview.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class RecyclerView(context: Context) : FrameLayout(context) {
	companion object {
		/**
		 * Empty; AndroidX's notifies detach listeners.
		 */
		@JvmStatic
		fun dispatchChildDetached(child: View) {}
	}
}
