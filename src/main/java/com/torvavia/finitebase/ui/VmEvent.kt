/*
 * One-off events: a text message, the start of a checkout carrying an order, or a logout.
 */
package com.torvavia.finitebase.ui

import com.torvavia.finitebase.data.OrderResponse

sealed class VmEvent {
    data class Message(val text: String) : VmEvent()
    data class StartCheckout(val order: OrderResponse) : VmEvent()
    object LoggedOut : VmEvent()
}
