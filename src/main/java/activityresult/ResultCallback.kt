/*
 * A callback that receives an activity's result, of any type or null.
 */
package activityresult

interface ResultCallback {
	fun onActivityResult(result: Any?)
}
