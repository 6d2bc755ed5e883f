/*
 * Transform kinds, fixed or shifted by an offset, and a Measurer that supplies an offset.
 */
package transforms

interface Transform

class FixedTransform : Transform

/** [transform] moved by [offset]. */
class OffsetTransform(@JvmField val offset: Int, @JvmField val transform: Transform?) : Transform

class Measurer(private val offset: Int) {
	fun offset(): Int = offset
}
