/*
 * A list copier and one shared, empty read-only list instance.
 */
package listutil

object ListSupport {
	@JvmStatic
	fun toList(list: List<*>): List<Any?> = ArrayList(list)
}

class EmptyListValue private constructor() {
	companion object {
		@JvmField
		val INSTANCE: List<Any?> = emptyList()
	}
}
