/*
 * Tests AnimationOperation through a private subclass that exposes its two constructors: one wraps
 * a FragmentOperation for the visibility checks, the other takes nothing for the lock check.
 * compatible pairs a fragment's view, which may be null, with a pending value.
 */
package app.ui.operations

import android.view.View
import authcore.EmailInfo
import fragments.Fragment
import fragments.FragmentOperation
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnimationOperationTest {
	private class Operation : AnimationOperation {
		constructor(operation: FragmentOperation) : super(operation)

		constructor() : super()
	}

	private fun compatible(view: View?, pending: Int): Boolean =
		Operation(FragmentOperation(Fragment().also { it.view = view }, pending)).isVisibilityCompatible()

	private fun view(visibility: Int, alpha: Float = 1f) = View(RuntimeEnvironment.getApplication()).also {
		it.visibility = visibility
		it.alpha = alpha
	}

	@Test
	fun visibilityIsCompatibleWhenNeitherSideIsVisible() {
		assertTrue(compatible(null, 0))
		assertTrue(compatible(view(View.VISIBLE), 2))
		assertTrue(compatible(view(View.GONE), 4))
		assertFalse(compatible(view(View.INVISIBLE), 2))
		assertFalse(compatible(view(View.VISIBLE), 3))
		// Alpha 0 turns a VISIBLE view's result with pending 2 from true to false, while with
		// pending 4 it stays true.
		assertFalse(compatible(view(View.VISIBLE, 0f), 2))
		assertTrue(compatible(view(View.VISIBLE, 0f), 4))
	}

	@Test
	fun tagAndWriteLock() {
		assertEquals("a@b.c", EmailInfo("a@b.c", null).getTag())
		val operation = Operation()
		val lock = operation.state as ReentrantReadWriteLock
		lock.writeLock().lock()
		// unlockWrite releases the write lock this thread took on the lock in state.
		operation.unlockWrite()
		assertFalse(lock.isWriteLocked)
	}
}
