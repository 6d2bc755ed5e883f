/*
 * Supplies a non-null value each time get is called.
 */
package providers

interface ValueProvider {
	fun get(): Any
}
