/*
 * Stand-in for Google Play services' tasks (com.google.android.gms.tasks), which Maven can't put on
 * a class path: it is served only as an AAR. A task completes once, with a result or an exception;
 * its listeners run on the completing thread.
 */
package com.google.android.gms.tasks

class Task<TResult> internal constructor() {
	private val listeners = ArrayList<OnCompleteListener<TResult>>()

	var isComplete = false
		private set

	/**
	 * Null on failure or before completion, where Play services' getResult throws.
	 */
	var result: TResult? = null
		private set

	var exception: Exception? = null
		private set

	val isSuccessful: Boolean
		get() = isComplete && exception == null

	fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
		synchronized(listeners) {
			if (!isComplete) {
				listeners.add(listener)
				return this
			}
		}
		// Runs inline on the caller's thread; Play services posts such listeners to the main
		// thread.
		listener.onComplete(this)
		return this
	}

	fun <R> continueWithTask(continuation: Continuation<TResult, Task<R>>): Task<R> {
		val source = TaskCompletionSource<R>()
		addOnCompleteListener { task ->
			continuation.then(task).addOnCompleteListener {
				if (it.isSuccessful) source.setResult(it.result) else source.setException(it.exception!!)
			}
		}
		return source.task
	}

	internal fun complete(result: TResult?, exception: Exception?) {
		val waiting = synchronized(listeners) {
			check(!isComplete) { "Task is already complete" }
			this.result = result
			this.exception = exception
			isComplete = true
			ArrayList(listeners).also { listeners.clear() }
		}
		waiting.forEach { it.onComplete(this) }
	}
}

class TaskCompletionSource<TResult> {
	val task = Task<TResult>()

	fun setResult(result: TResult?) = task.complete(result, null)

	fun setException(e: Exception) = task.complete(null, e)
}

fun interface OnCompleteListener<TResult> {
	fun onComplete(task: Task<TResult>)
}

fun interface OnSuccessListener<TResult> {
	fun onSuccess(result: TResult)
}

fun interface Continuation<TResult, TContinuationResult> {
	fun then(task: Task<TResult>): TContinuationResult
}
