/*
 * Declares the consumer side of a channel: suspending and immediate receives, iteration, and
 * cancellation.
 */
package app.channel

import java.util.concurrent.CancellationException

/**
 * The receiving side of a channel.
 */
public interface ReceiveChannel<out E> {
    public suspend fun receive(): E

    public suspend fun receiveCatching(): ChannelResult<E>

    public fun tryReceive(): ChannelResult<E>

    public operator fun iterator(): ChannelIterator<E>

    public fun cancel(cause: CancellationException?)
}
