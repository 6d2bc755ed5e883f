/*
 * Four loose slots that CursorCallback reads into HealthMetrics.
 */
package shared

class ValueHolder(kind: Int, flag: Boolean) {
	@JvmField
	var first: Any? = null

	@JvmField
	var second: Any? = null

	@JvmField
	var third: Any? = null

	@JvmField
	var label: String? = null
}
