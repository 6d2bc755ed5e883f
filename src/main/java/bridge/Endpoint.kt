/*
 * One-method reply channel on which the plugin answers host calls.
 */
package bridge

/** The plugin channel that the host hands in. */
interface Endpoint {
	fun reply(message: Any?)
}
