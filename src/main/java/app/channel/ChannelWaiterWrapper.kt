/*
 * Boxes a Waiter in its own holder type, printed as WaiterEB.
 */
package app.channel

import kotlinx.coroutines.Waiter

/**
 * Holds a waiter.
 */
internal class ChannelWaiterWrapper(@JvmField val waiter: Waiter) {
    override fun toString(): String = "WaiterEB($waiter)"
}
