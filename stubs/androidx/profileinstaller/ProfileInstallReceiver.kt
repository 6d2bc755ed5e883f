/* Stand-in for AndroidX's ProfileInstallReceiver: keeps the result code that it is given. */
package androidx.profileinstaller

/**
 * Not a BroadcastReceiver, unlike AndroidX's.
 */
class ProfileInstallReceiver {
	@JvmField
	var resultCode = 0

	fun setResultCode(code: Int) {
		resultCode = code
	}
}
