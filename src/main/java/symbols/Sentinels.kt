/*
 * A unique marker object, compared by reference, that MutableState stores in place of null.
 */
package symbols

object Sentinels {
	@JvmField
	val NULL = Any()
}
