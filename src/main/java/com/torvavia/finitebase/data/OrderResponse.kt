/*
 * Models an order-creation reply that a Moshi-generated adapter decodes.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so omitted keys decode as false or null instead of failing.
 */
@JsonClass(generateAdapter = true)
data class OrderResponse(
  val ok: Boolean = false,
  val error: String? = null,
  val code: String? = null,
  val orderId: String? = null,
  val amount: Long? = null,
  val currency: String? = null,
  val keyId: String? = null,
  val name: String? = null,
  val description: String? = null,
  val prefillEmail: String? = null
)
