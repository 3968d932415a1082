/*
 * Starts the app: one TokenStore is created and handed to both ApiClient.create and Repository,
 * the FiniteBaseViewModel is built from them through a factory, and AppRoot is rendered inside the
 * theme. When AppRoot asks for a checkout with a server order, checkout turns that order into the
 * payment sheet's options. It then routes the outcome back to the ViewModel: paid results go to
 * onPaymentSuccess and unpaid ones to onPaymentError.
 */
package com.torvavia.finitebase

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torvavia.finitebase.data.ApiClient
import com.torvavia.finitebase.data.OrderResponse
import com.torvavia.finitebase.data.Repository
import com.torvavia.finitebase.data.TokenStore
import com.torvavia.finitebase.ui.AppRoot
import com.torvavia.finitebase.ui.FiniteBaseViewModel
import com.torvavia.finitebase.ui.theme.FiniteBaseTheme
import stubs.razorpay.CheckoutResult
import stubs.razorpay.RazorpayCheckout

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The client and the repository share this one store, so a token saved at login is the one
        // later requests carry, as RepositoryTest's bearer-header test shows.
        val tokenStore = TokenStore(this)
        // ViewModelProvider keyed to this activity returns the stored ViewModel after a
        // configuration change, so the initializer and its Repository are built only when none
        // exists yet.
        val vm = ViewModelProvider(this, viewModelFactory {
            initializer { FiniteBaseViewModel(Repository(ApiClient.create(tokenStore), tokenStore)) }
        })[FiniteBaseViewModel::class.java]
        setContent { FiniteBaseTheme { AppRoot(vm, onCheckout = { order -> checkout(vm, order) }) } }
    }

    /** Opens the checkout for the server's order and hands its answer to the ViewModel. */
    private fun checkout(vm: FiniteBaseViewModel, order: OrderResponse) {
        // order_id carries the server's order id into the checkout; the paid result hands it back
        // with paymentId and signature, and JobsTest's paid case reads it from this map.
        val options = mapOf(
            "key" to order.keyId, "amount" to order.amount, "currency" to order.currency,
            "name" to order.name, "description" to order.description, "order_id" to order.orderId,
            "prefill.email" to order.prefillEmail,
        )
        // Exactly one of the two branches runs per result, since the when covers both
        // CheckoutResult cases.
        RazorpayCheckout.open(options) { result ->
            when (result) {
                is CheckoutResult.Paid -> vm.onPaymentSuccess(result.orderId, result.paymentId, result.signature)
                is CheckoutResult.NotPaid -> vm.onPaymentError(result.message)
            }
        }
    }
}
