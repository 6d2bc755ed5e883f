/*
 * View state kinds used when states are merged: empty, final, ranked, and the shared initial
 * state.
 */
package states

/** A view state; a ranked state gives way only to a higher [rank]. */
open class ViewState(@JvmField val rank: Int)

class EmptyState : ViewState(0)

class FinalState : ViewState(0)

class RankedState(rank: Int) : ViewState(rank)

class InitialState private constructor() : ViewState(0) {
	companion object {
		@JvmField
		val INSTANCE = InitialState()
	}
}
