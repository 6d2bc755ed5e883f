/*
 * Substring test that is case-sensitive, as String.contains is.
 */
package textutil

object TextSearch {
	@JvmStatic
	fun contains(text: String, part: String): Boolean = text.contains(part)
}
