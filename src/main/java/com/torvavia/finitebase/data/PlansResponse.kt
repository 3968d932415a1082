/*
 * Wraps a plan list, with ok and error beside it.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

/**
 * A missing plans key decodes as an empty list.
 */
@JsonClass(generateAdapter = true)
data class PlansResponse(
  val ok: Boolean = false,
  val error: String? = null,
  val plans: List<Plan> = emptyList()
)
