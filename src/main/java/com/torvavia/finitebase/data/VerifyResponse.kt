/*
 * Holds the result of a payment check; every field has a default, so Moshi decodes partial JSON,
 * with ok false unless sent.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val plan: String? = null,
    val name: String? = null,
    val currentPeriodEnd: String? = null,
)
