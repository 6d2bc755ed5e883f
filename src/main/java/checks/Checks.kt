/*
 * Short entry points that pass straight through to gmscommon.Checks' not-null and not-empty
 * checks.
 */
package checks

object Checks {
	@JvmStatic
	fun <T> notNull(o: T?): T = gmscommon.Checks.checkNotNull(o)

	@JvmStatic
	fun notEmpty(s: String?): String = gmscommon.Checks.checkNotEmpty(s)
}
