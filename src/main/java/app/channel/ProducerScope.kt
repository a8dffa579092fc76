package app.channel

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine scope of a producer that can also send elements to its channel.
 */
public interface ProducerScope<in E> : CoroutineScope, SendChannel<E>
