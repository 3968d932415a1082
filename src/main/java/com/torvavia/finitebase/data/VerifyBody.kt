/*
 * Carries the order id, payment id and signature of a Razorpay payment, serialized under
 * Razorpay's snake_case field names through the Json annotations.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyBody(
    @Json(name = "razorpay_order_id") val razorpayOrderId: String,
    @Json(name = "razorpay_payment_id") val razorpayPaymentId: String,
    @Json(name = "razorpay_signature") val razorpaySignature: String,
)
