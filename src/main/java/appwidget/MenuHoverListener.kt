/*
 * Hover callbacks for cascading menus: cancel an item's pending callbacks, or schedule a removal.
 */
package appwidget

import android.view.MenuItem
import menus.MenuItemModel
import menus.MenuModel

interface MenuHoverListener {
	fun cancelPendingCallbacks(menu: MenuModel?, item: MenuItem?)

	fun scheduleRemoval(menu: MenuModel?, item: MenuItemModel?)
}
