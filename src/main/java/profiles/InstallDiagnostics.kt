/*
 * Callbacks for a profile being compressed and for an install result code.
 */
package profiles

interface InstallDiagnostics {
	fun onProfileCompressed()

	fun onInstallResult(code: Int, data: Any?)
}
