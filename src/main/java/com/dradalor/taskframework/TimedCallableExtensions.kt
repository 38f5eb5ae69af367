/*
 * Runs a TimedCallable from a coroutine by switching to the given dispatcher, storing the
 * arguments, and suspending until a FutureTask wrapping the callable finishes. The task's
 * completion hook resumes the suspended caller with the result or failure, and cancelling the
 * caller cancels the task with interruption.
 */
package com.dradalor.taskframework

import com.dradalor.taskframework.interfaces.TimedCallable
import java.util.concurrent.FutureTask
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

suspend fun <T : Any?> TimedCallable<T>.callSuspending(
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    vararg params: Any?
) = withContext(dispatcher) {
    setParams(params.asList())

    // withTimeout reads the value as milliseconds; zero or negative runs without any limit.
    if (timeout > 0)
        withTimeout(timeout.toLong()) {
            // The task runs in a child coroutine of the withContext scope, and done() resumes this
            // suspension.
            suspendCancellableCoroutine<T> { continuation ->
                launch { getFutureTask(continuation, this@callSuspending).run() }
            }
        }
    else
        suspendCancellableCoroutine<T> { continuation ->
            launch { getFutureTask(continuation, this@callSuspending).run() }
        }
}

internal fun <T> getFutureTask(continuation: CancellableContinuation<T>, timedCallable: TimedCallable<T>) =
    object : FutureTask<T>(timedCallable) {
        // Called once the task ends, whether it returned, threw or was cancelled.
        override fun done() {
            if (!isCancelled) {
                try {
                    continuation.resume(get())
                } catch (e: Exception) {
                    // Report the underlying cause instead of the wrapping exception
                    var calculatedException = e
                    // get() wraps a thrown exception in ExecutionException; a cause that is an
                    // Error keeps the wrapper.
                    if (e.cause != null && e.cause is Exception) {
                        calculatedException = e.cause as Exception
                    }
                    continuation.resumeWithException(calculatedException)
                }
            } else {
                // A cancelled task cancels the waiting coroutine too.
                continuation.cancel()
            }
        }
    }.also { futureTask ->
        continuation.invokeOnCancellation { futureTask.cancel(true) }
    }
