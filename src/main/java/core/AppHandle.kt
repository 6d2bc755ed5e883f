/*
 * Interns named app handles; getInstance with the same name always returns the same object.
 */
package core

/** A named app; one handle per name. */
class AppHandle private constructor(@JvmField val name: String) {
	companion object {
		private val instances = HashMap<String, AppHandle>()

		@JvmStatic
		@Synchronized
		fun getInstance(name: String): AppHandle = instances.getOrPut(name) { AppHandle(name) }
	}
}
