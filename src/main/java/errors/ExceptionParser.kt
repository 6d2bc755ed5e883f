/*
 * Normalises any exception into the PluginError shape the plugin replies with.
 */
package errors

import authplugin.PluginError

object ExceptionParser {
	/** A PluginError as it is; anything else, null too, as an "unknown" PluginError with its message. */
	@JvmStatic
	fun parse(e: Exception?): PluginError =
		e as? PluginError ?: PluginError("unknown", e?.message ?: "An unknown error occurred", null)
}
