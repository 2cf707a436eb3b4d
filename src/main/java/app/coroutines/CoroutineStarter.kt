/*
 * Starts suspend lambdas directly on the calling thread, and finishes scoped coroutines whose body
 * returned without suspending. The starters first register the completion with the debug probe and
 * invoke the lambda as its compiled function that takes a continuation. They then route the
 * outcome: a thrown exception resumes the completion with that exception, COROUTINE_SUSPENDED
 * means the lambda will resume the completion itself later, and any other value resumes it with
 * that value. The timeout helpers instead run the block with a ScopeCoroutine as its completion
 * and pass any immediate result to makeCompletingOnce. They turn the resulting state into the
 * suspended marker, a thrown cause or an unboxed value for the caller to return.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

import kotlin.coroutines.jvm.internal.probeCoroutineCreated

internal fun <R, T> (suspend (R) -> T).startWithReceiverUndispatched(receiver: R, completion: Continuation<T>) {
    // The continuation returned by the probe is the one every resume below goes through, not the
    // raw completion.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Installs the context's thread-local elements only for the synchronous first run of the
        // body, up to its first suspension or return.
        val oldValue = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            // Runs in finally so the caller's thread values come back before either the exception
            // or the result is handled.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw before the first suspension counts as the coroutine failing and goes to the
        // completion instead of the caller; the return prevents a second resume below.
        actualCompletion.resumeWithException(e)
        return
    }
    // On COROUTINE_SUSPENDED the body resumes the completion itself later, so resuming here too
    // would complete it twice; any other value is the final result, cast without checking.
    if (result !== COROUTINE_SUSPENDED) actualCompletion.resume(result as T)
}

/**
 * Works like startWithReceiverUndispatched for a lambda without a receiver, and does not touch the
 * thread context.
 */
internal fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        (this as Function1<Continuation<T>, Any?>).invoke(actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) actualCompletion.resume(result as T)
}

/**
 * Works like startWithReceiverUndispatched but does not install or restore the completion's thread
 * context.
 */
internal fun <R, T> (suspend (R) -> T).startWithReceiverDirect(receiver: R, completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) actualCompletion.resume(result as T)
}

/**
 * The caller supplies the invocation as block, which must return either COROUTINE_SUSPENDED or the
 * final value.
 */
private fun <T> startDirect(completion: Continuation<T>, block: (Continuation<T>) -> Any?) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        block(actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) actualCompletion.resume(result as T)
}

/**
 * Returns COROUTINE_SUSPENDED when the caller must suspend, returns the value when the block
 * finished, and throws the cause when the coroutine ended exceptionally.
 */
internal fun <R, T> runWithTimeoutResult(coroutine: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
    val result =
       try { block.startCoroutineUninterceptedOrReturn(receiver, coroutine) }
       catch (e: Throwable) {
            // Wrapping the exception lets it pass through makeCompletingOnce like a normal result,
            // so the coroutine records the failure before it is rethrown.
            CompletedExceptionally(e)
       }
       return if (result === COROUTINE_SUSPENDED)
            COROUTINE_SUSPENDED
        else {
            // COMPLETING_WAITING_CHILDREN means child coroutines are still running; the caller
            // suspends and gets the final state once they finish.
            coroutine.makeCompletingOnce(result).let {
                when (it) {
                    COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                    is CompletedExceptionally -> throw it.cause
                    else -> it.unboxState()
                }
             }
        }
}

// A timeout raised by this coroutine itself is not rethrown; the block's own result is returned instead.
internal fun <R, T> runWithTimeoutOrNullResult(coroutine: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
    val result =
            try { block.startCoroutineUninterceptedOrReturn(receiver, coroutine) }
            catch (e: Throwable) {
                CompletedExceptionally(e)
            }
            return if (result === COROUTINE_SUSPENDED)
                COROUTINE_SUSPENDED
            else {
                coroutine.makeCompletingOnce(result).let {
                    when (it) {
                        COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                        is CompletedExceptionally -> {
                            val cause = it.cause
                            // Identity is checked against this coroutine, so a
                            // TimeoutCancellationException belonging to any other coroutine is
                            // rethrown like any other failure.
                            if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                                return@let if (result is CompletedExceptionally) throw result.cause else result
                            }
                            else
                               throw cause

                        }
                        else -> it.unboxState()
                   }
                }
            }
}

// Completes the coroutine with the block's result; its failure is thrown when shouldThrow accepts it.
private inline fun <T> ScopeCoroutine<T>.undispatchedResult(shouldThrow: (Throwable) -> Boolean, block: () -> Any?): Any? {
    // The inline block runs in place; its thrown exception is wrapped so the coroutine completes
    // with it.
    val result =
            try { block() }
            catch (e: Throwable) {
                CompletedExceptionally(e)
            }
    if (result === COROUTINE_SUSPENDED)
        return COROUTINE_SUSPENDED
    else {
        return makeCompletingOnce(result).let {
            when (it) {
                // Because the function is inline-local code, these returns leave
                // undispatchedResult itself.
                COMPLETING_WAITING_CHILDREN -> return COROUTINE_SUSPENDED
                is CompletedExceptionally -> {
                    // When shouldThrow rejects the final cause, the block's raw result decides:
                    // its own exception if it failed, otherwise its value, even though the
                    // coroutine ended exceptionally.
                    if (shouldThrow(it.cause)) throw it.cause
                    else return@let if (result is CompletedExceptionally) throw result.cause else result
                }
                else -> return it.unboxState()
            }
        }
    }
}
