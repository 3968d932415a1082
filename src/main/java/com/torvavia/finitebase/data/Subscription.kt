/*
 * Plan summary with a project quota; when the JSON omits them, maxProjects defaults to 1 and
 * projectCount to 0.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Subscription(
    val plan: String,
    val name: String,
    val paymentMode: String? = null,
    val currentPeriodEnd: String? = null,
    val maxProjects: Int = 1,
    val projectCount: Int = 0
)
