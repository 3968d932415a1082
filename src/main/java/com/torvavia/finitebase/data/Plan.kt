/*
 * Describes one plan, decoded by a Moshi-generated adapter.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

/**
 * code, name, priceInr and maxProjects have no defaults, so JSON missing any of them fails to
 * decode.
 */
@JsonClass(generateAdapter = true)
data class Plan(
  val code: String,
  val name: String,
  val priceInr: Int,
  val maxProjects: Int,
  val maxStorageGb: Int? = null,
  val maxBandwidthGbMonth: Int? = null,
  val maxApiRequestsPerMin: Int? = null,
  val maxDbDocuments: Long? = null
)
