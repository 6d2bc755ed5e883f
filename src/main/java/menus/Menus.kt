/*
 * Menu models, and the cascading popup state that hover actions change.
 */
package menus

import android.os.Handler

class MenuModel

class MenuItemModel

class MenuInfo(@JvmField val menu: MenuModel)

/** A popup of cascading menus; [showingMenus] lists the open ones, outermost first. */
class CascadingPopup(@JvmField val handler: Handler) {
	@JvmField
	val showingMenus = ArrayList<MenuInfo>()

	/**
	 * Showing while any menu is open.
	 */
	fun isShowing(): Boolean = showingMenus.isNotEmpty()
}
