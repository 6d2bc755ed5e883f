/*
 * Turns a sign-in result into the one-element list sent back.
 */
package mapping

import authcore.SignInResult

object AuthResultMapper {
	/** The credential sent to the plugin's caller: [user]. */
	@JvmStatic
	fun toCredential(result: SignInResult): List<Any?> = listOf(result.user)
}
