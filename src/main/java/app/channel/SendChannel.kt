package app.channel

/**
 * The sending side of a channel, which can also be closed.
 */
public interface SendChannel<in E> {
    public suspend fun send(element: E)

    public fun trySend(element: E): ChannelResult<Unit>

    /**
     * ProducerCoroutine reports a cancel cause itself only when this returns false.
     */
    public fun close(cause: Throwable? = null): Boolean

    public val isClosedForSend: Boolean

    public fun invokeOnClose(handler: (cause: Throwable?) -> Unit)
}
