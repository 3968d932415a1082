/*
 * Models a payment-link reply; omitted keys fall back to false or null.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentLinkResponse(
  val ok: Boolean = false,
  val error: String? = null,
  val code: String? = null,
  val paymentLinkId: String? = null,
  val shortUrl: String? = null
)
