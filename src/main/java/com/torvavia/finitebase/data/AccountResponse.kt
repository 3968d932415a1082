/*
 * Account reply decoded by Moshi; every field has a default, so absent JSON keys yield false or
 * null.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val user: User? = null,
    val subscription: Subscription? = null,
    val engineEndpoint: String? = null,
    val paymentMode: String? = null
)
