/*
 * Adapts a cancellable continuation awaiting a ChannelResult into a Waiter, forwarding
 * segment-based cancellation registration straight to it.
 */
package app.channel

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.Waiter
import kotlinx.coroutines.internal.Segment

internal class ChannelCont<E>(
    @JvmField val cont: CancellableContinuationImpl<ChannelResult<E>>
) : Waiter {
    override fun invokeOnCancellation(segment: Segment<*>, index: Int) {
        cont.invokeOnCancellation(segment, index)
    }
}
