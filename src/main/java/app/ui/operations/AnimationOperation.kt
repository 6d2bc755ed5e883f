package app.ui.operations

import android.view.View

import fragments.FragmentOperation

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The type held in state depends on the constructor used: a FragmentOperation, a
 * ReentrantReadWriteLock, or null. Each accessor casts to the type it expects and throws
 * ClassCastException if given another.
 */
abstract class AnimationOperation {
	var state: Any?

	constructor(operation: FragmentOperation) {
		this.state = operation
	}

	constructor() {
		this.state = ReentrantReadWriteLock()
	}

	constructor(kind: Int) {
		this.state = null
	}

	fun getTag(): String {
		return this.state as String
	}

	fun unlockWrite() {
		(this.state as ReentrantReadWriteLock).writeLock()
			.unlock()
	}

	/**
	 * Checks whether the final container visibility from this operation has compatible semantics
	 * with the current visibility of the [Fragment]'s view. Compatible semantics exist when the
	 * operation would not be changing the visibility of the view in any way due to its pending
	 * container visibility.
	 */
	fun isVisibilityCompatible(): Boolean {
		val operation = state as FragmentOperation
		val view = operation.fragment.view
		// State codes: 0 = no view, 2 = visible, 3 = gone, 4 = invisible (a fully transparent visible view counts as invisible)
		val currentVisibility = if (view == null) {
			0
		} else if (view.alpha == 0.0f && view.visibility == View.VISIBLE) {
			4
		} else when (val visibility = view.visibility) {
			View.VISIBLE -> 2
			View.INVISIBLE -> 4
			View.GONE -> 3
			else -> throw IllegalArgumentException("Unknown visibility $visibility")
		}
		val pendingVisibility = operation.finalState
		// Views count as compatible when the codes match or when neither side is visible (2). For
		// example, current gone (3) with pending invisible (4) is compatible, but current
		// invisible (4) with pending visible (2) is not.
		return currentVisibility == pendingVisibility || (currentVisibility != 2 && pendingVisibility != 2)
	}
}
