/*
 * Models a login reply that a Moshi-generated adapter decodes.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.JsonClass

/**
 * Keys absent from the JSON keep these defaults, so a missing ok reads as false.
 */
@JsonClass(generateAdapter = true)
data class LoginResponse(
  val ok: Boolean = false,
  val error: String? = null,
  val code: String? = null,
  val token: String? = null,
  val user: User? = null,
  val engineEndpoint: String? = null
)
