/*
 * A maps error alias, and a continuation that forwards a snapshot result.
 */
package maps

typealias MapsError = authplugin.PluginError

/** Hands a snapshot's PNG bytes, or its failure, to [caller]. */
class SnapshotContinuation(private val caller: (Any?) -> Unit) {
	fun resumeWith(result: Any?) = caller(result)
}
