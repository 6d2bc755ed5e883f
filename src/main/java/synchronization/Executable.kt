/*
 * One-method work unit that returns a result or null.
 */
package synchronization

interface Executable {
	fun execute(): Any?
}
