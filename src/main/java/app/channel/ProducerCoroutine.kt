package app.channel

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

internal class ProducerCoroutine<E>(
    parentContext: CoroutineContext,
    channel: Channel<E>
) : ChannelCoroutine<E>(parentContext, channel, true, true), ProducerScope<E> {
    /**
     * Closing with the cause lets receivers see the failure instead of a plain close.
     */
    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // Report the cause only if closing the channel did not take it and nobody handled it
        if (!_channel.close(cause) && !handled) {
            handleCoroutineException(context, cause)
        }
    }

    /**
     * Normal completion closes without a cause, so receivers see an ordinary close.
     */
    override fun onCompleted(value: Unit) {
        _channel.close()
    }

    override val isActive: Boolean
        get() = super.isActive
}
