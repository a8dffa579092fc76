/*
 * Builds producer coroutines. produce creates a channel, wraps it in a ProducerCoroutine that is
 * returned as the receiving side, and starts the block. Inside that block, awaitClose suspends
 * until the channel closes and then runs cleanup.
 */
package app.channel

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
    // The calling coroutine's job must be this producer itself
    if (kotlin.coroutines.coroutineContext[Job] !== this) {
        throw IllegalStateException("awaitClose() can only be invoked from the producer context")
    }
    try {
        suspendCancellableCoroutine<Unit> { continuation ->
            // Resumes once the channel gets closed
            invokeOnClose { continuation.resume(Unit) }
        }
    } finally {
        // Runs from finally, so cleanup happens whether the wait ends by the channel closing or by
        // the producer being cancelled.
        block()
    }
}

public fun <E> CoroutineScope.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    val channel = Channel<E>(capacity, onBufferOverflow)
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    // The handler is registered before start, so it cannot miss a coroutine that completes
    // immediately.
    if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
    // The coroutine is passed as the block's receiver, so the block runs with ProducerScope bound
    // to this same producer.
    coroutine.start(start, coroutine, block)
    return coroutine
}
