/*
 * A delivery context keyed by backend name; two contexts are equal when their names match.
 */
package transport

data class DeliveryContext(val backendName: String?)
