/*
 * Listener with a single callback that takes no arguments.
 */
package mapsapi

interface MapsListener {
	fun onNoOp()
}
