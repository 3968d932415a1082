// Stand-in for the Razorpay checkout, a billing service that is not rebuilt here. It shows nothing
// and takes no payment: every checkout answers "not paid", as if the payment was cancelled.
package stubs.razorpay

/** How a checkout ended. */
sealed class CheckoutResult {
  data class Paid(val orderId: String, val paymentId: String, val signature: String) : CheckoutResult()
  data class NotPaid(val message: String) : CheckoutResult()
}

object RazorpayCheckout {
  /** The answer to a checkout's options: "not paid"; only code among the tests replaces it. */
  var answer: (Map<String, Any?>) -> CheckoutResult = { CheckoutResult.NotPaid("Payment cancelled.") }

  fun open(options: Map<String, Any?>, onResult: (CheckoutResult) -> Unit) = onResult(answer(options))
}
