/*
 * Delayed hover work on a cascading popup, run as a Runnable.
 */
package runnables

import app.core.ObjectHandler
import menus.CascadingPopup
import menus.MenuInfo
import menus.MenuItemModel
import menus.MenuModel

/** Runs when the hover delay ends: closes the menu after the hovered one. */
class MenuHoverAction(
	private val listener: ObjectHandler,
	private val next: MenuInfo?,
	item: MenuItemModel?,
	menu: MenuModel?,
	kind: Int,
) : Runnable {
	override fun run() {
		// A null next means there is nothing to close; removal matches by identity, so other open
		// menus stay.
		if (next != null) {
			(listener.target as CascadingPopup).showingMenus.remove(next)
		}
	}
}
