/* Stand-ins for AppCompat's menu view and toolbar: the members that the menu callbacks read. */
package androidx.appcompat.widget

import app.core.ObjectHandler
import java.util.concurrent.CopyOnWriteArrayList
import menus.CascadingPopup

class ActionMenuView {
	/** The menu callback. */
	@JvmField
	var P: ObjectHandler? = null

	/** The overflow presenter. */
	@JvmField
	var O: Presenter? = null

	class Presenter {
		@JvmField
		var popup: CascadingPopup? = null
	}
}

class Toolbar {
	@JvmField
	val a_3 = ActionMenuView()

	@JvmField
	val f0 = MenuHost()

	class MenuHost {
		@JvmField
		val menuProviders = CopyOnWriteArrayList<Any>()
	}
}
