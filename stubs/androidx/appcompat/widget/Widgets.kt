/* Stand-ins for AppCompat's menu view and toolbar: the members that the menu callbacks read. */
package androidx.appcompat.widget

import app.core.ObjectHandler
import fragments.FragmentMenuProvider
import java.util.concurrent.CopyOnWriteArrayList
import menus.CascadingPopup

/**
 * Unlike AppCompat's ActionMenuView, a LinearLayoutCompat, this isn't a view.
 */
class ActionMenuView {
	@JvmField
	var menuBuilderCallback: ObjectHandler? = null

	/** The overflow presenter. */
	@JvmField
	var presenter: Presenter? = null

	class Presenter {
		@JvmField
		var popup: CascadingPopup? = null
	}
}

class Toolbar {
	@JvmField
	val menuView = ActionMenuView()

	@JvmField
	val menuHostHelper = MenuHostHelper()

	class MenuHostHelper {
		@JvmField
		val menuProviders = CopyOnWriteArrayList<FragmentMenuProvider>()
	}
}
